/*
 * Shows a list of tag strings in a RecyclerView, each drawn as "#" plus the tag in an inflated
 * row. Taps are reported to an optional listener along with the tapped position. The listener is
 * read at bind time, so rows bound before setOnItemClickLitener is called only become clickable
 * once they are rebound.
 */
package com.valbelix.addme.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbelix.addfriends.R;

import java.util.List;

public class ProfileTagAdapter extends RecyclerView.Adapter<ProfileTagAdapter.ViewHolder> {
	private LayoutInflater mInflater;
	private OnItemClickListener mListener;

	private List<String> tags;

	public ProfileTagAdapter(Context context, List<String> tags) {
		mInflater = LayoutInflater.from(context);
		this.tags = tags;
	}
	
	public void setOnItemClickLitener(OnItemClickListener onItemClickLitener) {
		mListener = onItemClickLitener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View v = mInflater.inflate(R.layout.view_profie_tag, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(v);
		// The TextView is looked up once per holder, so binding can reuse it without searching the
		// view tree again.
		viewHolder.mTag = (TextView)v.findViewById(R.id.tv_profile_tag);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
		// For example, the tag "music" at index 2 is shown as "#music".
		viewHolder.mTag.setText("#" + tags.get(i));
		// The click handler is attached only when a listener exists; it captures i as it was at
		// bind time, so tapping "#music" above reports position 2.
		if (mListener != null) {
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.onItemClick(v, i);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return tags.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView mTag;

		public ViewHolder(View itemView) {
			super(itemView);
		}
		
	}
	
	public interface OnItemClickListener {
		public void onItemClick(View v, int position);
	}

}
