package com.obvelia.roster.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;

/**
 * Implement Context Menu
 */
public class RecyclerViewEx extends RecyclerView {

	private ContextMenu.ContextMenuInfo mContextMenuInfo = null;

	public RecyclerViewEx(Context context) {
		super(context);
	}

	public RecyclerViewEx(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclerViewEx(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Hands the framework the info built at the last long press, so context-menu handlers can read
	 * the adapter position and id.
	 */
	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return mContextMenuInfo;
	}

	@Override
	public boolean showContextMenuForChild(View originalView) {
		// A child that is not bound to an adapter position gives a negative value. In that case no
		// menu is shown and false is returned.
		final int longPressPosition = getChildPosition(originalView);
		if (longPressPosition >= 0) {
			final long longPressId = getAdapter().getItemId(longPressPosition);
			mContextMenuInfo = createContextMenuInfo(longPressPosition, longPressId);
			return super.showContextMenuForChild(originalView);
		}
		return false;
	}

	ContextMenu.ContextMenuInfo createContextMenuInfo(int position, long id) {
		return new RecyclerContextMenuInfo(position, id);
	}

	/**
	 * An extension of {@link ContextMenuInfo} for use with RecyclerView
	 */
	public static class RecyclerContextMenuInfo implements ContextMenu.ContextMenuInfo {

		/**
		 * The position in the adapter for which the context menu is being displayed.
		 */
		public int position;

		/**
		 * The row id of the item for which the context menu is being displayed.
		 */
		public long id;

		public RecyclerContextMenuInfo(int position, long id) {
			this.position = position;
			this.id = id;
		}
	}

	/**
	 * Adapter with a trailing "load more" item
	 */
	public static abstract class EndlessAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

		/**
		 * These view type values are also what subclasses receive in onCreateViewHolder.
		 */
		protected static final int TYPE_MORE = 1;                             // more item type
		protected static final int TYPE_ITEM = 2;                             // normal item type

		public static final int MAX_COUNT = 25;

		protected boolean mHasMore;

		@Override
		public int getItemViewType(int position) {

			// There are two kinds of items: more and normal item
			return mHasMore && position != 0 && position == getItemCount() - 1 ?
					TYPE_MORE : TYPE_ITEM;
		}

		public abstract int getItemCountOriginal();

		@Override
		public T onCreateViewHolder(ViewGroup parent, int viewType) {
			// create ViewHolder
			if (viewType == TYPE_MORE) {
				// for load more
				View view = LayoutInflater.from(GApp.instance).inflate(R.layout.listview_load_more, null);
				// Unchecked cast: T must accept a MoreViewHolder, or the caller gets a
				// ClassCastException. Passing a null parent drops any layout params set on the
				// layout's root.
				return (T) new MoreViewHolder(view);
			}
			// Normal rows get null here, so subclasses must override this for TYPE_ITEM.
			return null;
		}

		@Override
		public void onBindViewHolder(T holder, int position) {
			// load more
			doLoadMore();
		}

		protected abstract void doLoadMore();

		public void setHasMore(boolean hasMore) {
			// A full refresh happens only when the flag actually changes, which avoids needless
			// rebinding.
			if (mHasMore != hasMore) {
				mHasMore = hasMore;
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * ViewHolder - for more
	 */
	public static class MoreViewHolder extends RecyclerView.ViewHolder {

		public MoreViewHolder(View itemView) {
			super(itemView);
		}
	}
}
