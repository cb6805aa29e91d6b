/*
 * A RecyclerView adapter for a paged wallpaper grid that adds one loading-footer row after the
 * last wallpaper. getItemCount adds one to the list size; the position equal to items.size() is
 * the footer and gets a progress-bar holder. Every other position gets an image card. Binding and
 * the like and click callbacks follow the same steps as FilterableImageAdapter. The footer spinner
 * is hidden when the list is empty or when hideProgress is called.
 */
package com.bradavik.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bradavik.animeamino.R;
import com.bradavik.callback.PositionListener;
import com.bradavik.model.Wallpaper;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.WallpaperDbHelper;
import com.like.LikeButton;
import com.like.OnLikeListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ImageWallAdapter2 extends RecyclerView.Adapter
{

	/**
	 * View type codes: getItemViewType returns viewTypeItem for wallpaper rows and
	 * viewTypeProgress for the single footer row.
	 */
	private final int viewTypeItem = 1;
	private final int viewTypeProgress = 0;

	private ArrayList<Wallpaper> items;
	private Context context;
	private ApiClient uiHelper;

	private WallpaperDbHelper localStore;
	private PositionListener clickListener;
	private String orientation;

	private int imageWidth = 0;
	private int imageHeight = 0;

	private ArrayList<String> recentIds = new ArrayList<String>();

	public ImageWallAdapter2(Context ctx, String imageOrientation, ArrayList<Wallpaper> list, PositionListener listener)
	{
		items = list;
		context = ctx;
		orientation = imageOrientation;

		localStore = new WallpaperDbHelper(ctx);
		uiHelper = new ApiClient(ctx);

		computeImageSize(orientation);

		clickListener = listener;

	}

	/**
	 * Portrait or empty gives 1.55 times the width as height, landscape gives 0.54 times a
	 * two-column width, and any other value gives a square cell; for example, a width of 300 gives
	 * 465 or 162.
	 */
	private void computeImageSize(String orientation)
	{

		if (orientation.equals("") || orientation.equals(context.getString(R.string.portrait)))
		{
			imageWidth = uiHelper.getColumnWidth(3, 3);
			imageHeight = (int) (imageWidth * 1.55);
		}
		else if (orientation.equals(context.getString(R.string.landscape)))
		{
			imageWidth = uiHelper.getColumnWidth(2, 3);
			imageHeight = (int) (imageWidth * 0.54);
		}
		else
		{
			imageWidth = uiHelper.getColumnWidth(3, 3);
			imageHeight = imageWidth;
		}
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Any type other than viewTypeItem inflates the progress footer.
		if (viewType == viewTypeItem)
		{
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_image_wall, parent, false);
			return new ImageWallHolder(v);
		}
		else
		{
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
			return new ProgressHolder(v);
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		return isFooterPosition(position) ? viewTypeProgress : viewTypeItem;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
	{
		// The holder's class, not the position, decides how to bind, so footer binds never index
		// into items.
		if (holder instanceof ImageWallHolder)
		{

			final ImageWallHolder viewHolder = (ImageWallHolder) holder;

			// Set on both branches because recycled holders keep the previous row's liked state.
			if (localStore.isFavorite(items.get(position).getId()))
			{
				viewHolder.likeButton.setLiked(true);
			}
			else
			{
				viewHolder.likeButton.setLiked(false);
			}

			viewHolder.titleView.setText(items.get(position).getCname());
			// The bottom-aligned overlay is 40% of the image height.
			RelativeLayout.LayoutParams highLayoutParams = new RelativeLayout.LayoutParams(imageWidth, (int) (imageHeight * 0.4));
			highLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			viewHolder.wallView.setLayoutParams(highLayoutParams);

			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
			viewHolder.imageView.setImageURI(Uri.parse(uiHelper.buildImageUrl(items.get(position).getImage(), orientation)));

			viewHolder.likeButton.setOnLikeListener(new OnLikeListener()
			{

				@Override
				public void liked(LikeButton likeButton)
				{
					// getAdapterPosition is read when the tap happens, so the wallpaper stays
					// correct if rows shift after binding.
					localStore.insertFavorite(items.get(viewHolder.getAdapterPosition()));
					uiHelper.showMessage(viewHolder.rootLayout, context.getString(R.string.added_to_fav));
				}

				@Override
				public void unLiked(LikeButton likeButton)
				{
					localStore.deleteFavorite(items.get(viewHolder.getAdapterPosition()).getId());
					uiHelper.showMessage(viewHolder.rootLayout, context.getString(R.string.removed_from_fav));
				}
			});

			viewHolder.imageView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					clickListener.onPositionSelected(viewHolder.getAdapterPosition());
				}
			});
		}
		else
		{
			// A count of 1 means items is empty and only the footer is present, so the spinner is
			// hidden instead of spinning with nothing to load.
			if (getItemCount() == 1)
			{
				ProgressHolder.progressBar.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public int getItemCount()
	{
		// One extra position for the loading footer
		return items.size() + 1;
	}

	public boolean isFooterPosition(int position)
	{
		// With 10 items, positions 0 to 9 are wallpapers and position 10 is the footer.
		return position == items.size();
	}

	/**
	 * Hides the progress bar held in the static ProgressHolder field.
	 */
	public void hideProgress()
	{
		ProgressHolder.progressBar.setVisibility(View.GONE);
	}

	private static class ProgressHolder extends RecyclerView.ViewHolder
	{

		/**
		 * A static field, so it holds the bar from the most recently created footer holder, and
		 * every ProgressHolder shares it.
		 */
		private static CircularProgressBar progressBar;

		private ProgressHolder(View v)
		{
			super(v);
			progressBar = (CircularProgressBar) v.findViewById(R.id.progressBar);
		}
	}

	private class ImageWallHolder extends RecyclerView.ViewHolder
	{

		private SimpleDraweeView imageView;
		private RelativeLayout rootLayout;
		private View wallView;
		private TextView titleView;
		private LikeButton likeButton;

		private ImageWallHolder(View itemView)
		{
			super(itemView);

			rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootlayout);
			imageView = (SimpleDraweeView) itemView.findViewById(R.id.my_image_view);
			likeButton = (LikeButton) itemView.findViewById(R.id.button_wall_fav);
			titleView = (TextView) itemView.findViewById(R.id.tv_wall_cat);
			wallView = itemView.findViewById(R.id.view_wall);
		}
	}

}
