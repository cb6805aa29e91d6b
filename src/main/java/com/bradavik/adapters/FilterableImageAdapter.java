/*
 * A RecyclerView adapter that shows wallpaper cards and can narrow them by tag. Filtering runs
 * through WallFilter: it matches against allItems and then swaps the visible items list. Binding
 * reads favourite state from WallpaperDbHelper, sizes the image for the chosen orientation and
 * loads it by URL. Like toggles write to the favourites store, and image taps report the holder's
 * current position to the PositionListener.
 */
package com.bradavik.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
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

import java.util.ArrayList;

public class FilterableImageAdapter extends RecyclerView.Adapter
{

	/**
	 * Every row uses the same layout, so getItemViewType returns this one constant.
	 */
	private final int itemType = 1;
	/**
	 * The list currently shown; WallFilter.publishResults replaces it, and every binding and
	 * callback indexes into it.
	 */
	private ArrayList<Wallpaper> items;
	/**
	 * The unfiltered source that each filter pass scans. At construction it is the same list
	 * object as items.
	 */
	private ArrayList<Wallpaper> allItems;

	private Context context;
	private ApiClient uiHelper;

	private WallpaperDbHelper localStore;
	private PositionListener clickListener;
	private String orientation;

	private int imageWidth = 0;
	private int imageHeight = 0;

	private WallFilter filter;

	public FilterableImageAdapter(Context ctx, String imageOrientation, ArrayList<Wallpaper> list, PositionListener listener)
	{
		items = list;
		allItems = list;
		context = ctx;
		orientation = imageOrientation;

		localStore = new WallpaperDbHelper(ctx);
		uiHelper = new ApiClient(ctx);

		// Needs context and uiHelper, so it must run after both are assigned.
		computeImageSize(orientation);

		clickListener = listener;

	}

	/**
	 * Portrait, or an empty orientation, uses getColumnWidth(3, 3) with a height of 1.55 times the
	 * width, so a width of 300 gives 465. Landscape uses getColumnWidth(2, 3) with a height of
	 * 0.54 times the width, so 300 gives 162. Any other value gives a square cell.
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

	/**
	 * Indexes the filtered list, so after a filter a position maps to the matching wallpaper, not
	 * to the original one.
	 */
	public String getItemKey(int position)
	{
		return items.get(position).getId();
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are just positions, so they are not stable across a filter change.
		return position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{

		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_image_wall, parent, false);
		return new FilteredImageHolder(v);

	}

	@Override
	public int getItemViewType(int position)
	{
		return itemType;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
	{
		final FilteredImageHolder viewHolder = (FilteredImageHolder) holder;

		// Holders are recycled, so the liked state is set explicitly on both branches; otherwise a
		// reused holder would keep the previous row's heart.
		if (localStore.isFavorite(items.get(position).getId()))
		{
			viewHolder.likeButton.setLiked(true);
		}
		else
		{
			viewHolder.likeButton.setLiked(false);
		}

		viewHolder.titleView.setText(items.get(position).getCname());
		// The overlay strip is 40% of the image height and pinned to the bottom, so a 465 px image
		// gets a 186 px strip.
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
				// Uses getAdapterPosition at tap time, not the bound position, because the list
				// may have changed since binding.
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

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	/**
	 * Created lazily on first use and then reused for every later query.
	 */
	public Filter getFilter()
	{
		if (filter == null)
		{
			 filter = new WallFilter();
		}
		return filter;
	}

	private class FilteredImageHolder extends RecyclerView.ViewHolder
	{

		private SimpleDraweeView imageView;
		private RelativeLayout rootLayout;
		private View wallView;
		private TextView titleView;
		private LikeButton likeButton;

		private FilteredImageHolder(View itemView)
		{
			super(itemView);

			titleView = (TextView) itemView.findViewById(R.id.tv_wall_cat);
			wallView = itemView.findViewById(R.id.view_wall);
			rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootlayout);
			likeButton = (LikeButton) itemView.findViewById(R.id.button_wall_fav);
			imageView = (SimpleDraweeView) itemView.findViewById(R.id.my_image_view);

		}
	}

	private class WallFilter extends Filter
	{
		@Override
		protected FilterResults performFiltering(CharSequence charSequence)
		{
			final String filter = charSequence.toString().toLowerCase();
			FilterResults results = new FilterResults();

			// A non-empty query keeps only the items whose tags contain it, ignoring case. The
			// query "Naruto" becomes "naruto" and matches the tags "Anime, NARUTO". An empty query
			// brings back the full allItems list.
			if (filter.toString().length() > 0)
			{

				final ArrayList<Wallpaper> filtered = new ArrayList<Wallpaper>();
				int count = allItems.size();

				for (int i = 0; i < count; i++)
				{

					if (allItems.get(i).getTags().toLowerCase().contains(filter))
					{
						filtered.add(allItems.get(i));
					}
				}
				results.count = filtered.size();
				results.values = filtered;
			}
			else
			{
				synchronized (this)
				{
					results.values = allItems;
					results.count = allItems.size();
				}

			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence charSequence, FilterResults results)
		{
			// Runs on the UI thread after performFiltering; replacing items and then notifying
			// redraws the list with the filtered results.
			items = (ArrayList<Wallpaper>) results.values;
			notifyDataSetChanged();
		}

	}

}
