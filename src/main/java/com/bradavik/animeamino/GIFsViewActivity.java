/*
 * Shows one animated image full screen. onCreate reads the intent's "position" and starts an
 * AsyncTask. The task works out the image's aspect ratio in the background: it uses the stored
 * resolution if there is one, and otherwise downloads the image with Picasso to measure it. On the
 * UI thread, the task then sizes the view and gives Fresco a controller. The controller auto-plays
 * the animation, and imageListener also starts it once the final image is set.
 */
package com.bradavik.animeamino;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.WallpaperDbHelper;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

/**
 * Full-screen viewer for the animated image at the intent's "position" in AppConfig.gifList.
 * The position defaults to 0 and must be a valid index.
 */
public class GIFsViewActivity extends AppCompatActivity
{

	WallpaperDbHelper localStore;
	ApiClient uiHelper;
	Toolbar toolbar;
	SimpleDraweeView gifView;
	CircularProgressBar progressBar;
	int currentPosition = 0;

	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gif_view);

		toolbar = (Toolbar) findViewById(R.id.toolbar_gif_view);

		// On Lollipop and above, content is drawn behind a transparent status bar. The toolbar is
		// pushed down by a 55 px top margin so that it does not sit under the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().setStatusBarColor(Color.TRANSPARENT);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = 55;
			toolbar.setLayoutParams(params);
		}

		localStore = new WallpaperDbHelper(this);
		uiHelper = new ApiClient(this);
		uiHelper.styleStatusBar(getWindow());
		uiHelper.styleWindow(getWindow());
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		currentPosition = getIntent().getIntExtra("position", 0);
		progressBar = (CircularProgressBar) findViewById(R.id.pb_gif_view);
		gifView = (SimpleDraweeView) findViewById(R.id.iv_gif_view);

		new AsyncTask<String, String, String>()
		{

			// Set in doInBackground and read in onPostExecute. If the image download fails it
			// stays at 0, so the tall layout branch is used.
			float aspectRatio;

			// The position arrives as a string and is parsed back to an index into
			// AppConfig.gifList.
			@Override
			protected String doInBackground(String... position)
			{

				// Without a stored "WIDTHxHEIGHT" size the image is downloaded to measure it
				if (AppConfig.gifList.get(Integer.parseInt(position[0])).getResolution().equals(""))
				{
					try
					{
						// Picasso's get() blocks, which is why this runs in doInBackground. Spaces
						// in the URL are replaced with %20 before loading.
						Bitmap thumbBitmap = Picasso.get().load(AppConfig.gifList.get(Integer.parseInt(position[0])).getImage().replace(" ", "%20")).get();
						aspectRatio = (float) thumbBitmap.getWidth() / thumbBitmap.getHeight();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					String[] sizes = AppConfig.gifList.get(Integer.parseInt(position[0])).getResolution().split("X");
					// A resolution of "1920X1080" gives 1920 / 1080 = 1.78.
					aspectRatio = Float.parseFloat(sizes[0]) / Float.parseFloat(sizes[1]);
				}

				return position[0];
			}

			@Override
			protected void onPostExecute(String position)
			{

				RelativeLayout.LayoutParams params = null;

				// Wider images (ratio above 1) fill the width; tall or square ones fill the
				// height. The drawee's aspect ratio then sets the other side.
				if (aspectRatio > 1)
				{
					params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				}
				else
				{
					params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				}

				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				gifView.setLayoutParams(params);
				gifView.setAspectRatio(aspectRatio);

				ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(AppConfig.gifList.get(Integer.parseInt(position)).getImage().replace(" ", "%20"))).build();

				// Auto-play starts the animation when the image arrives; the listener also starts
				// it in case it is not already running.
				DraweeController controller =
						Fresco.newDraweeControllerBuilder()
								.setUri(imageRequest.getSourceUri())
								.setControllerListener(imageListener)
								.setAutoPlayAnimations(true)
								.build();

				gifView.setController(controller);

				super.onPostExecute(position);
			}

		}.execute(String.valueOf(currentPosition));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	ControllerListener<ImageInfo> imageListener = new BaseControllerListener<ImageInfo>()
	{
		@Override
		public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim)
		{
			// Still images give a null Animatable, so there is nothing to start.
			if (anim != null)
			{
				anim.start();
			}
		}
	};

}
