/*
 * Shows team members (DyAssetMember) in rows built from dy_asset_team_item: portrait, name,
 * position, education and résumé text. getView follows the view-holder pattern: child views are
 * looked up once when a row is inflated and cached in a MemberHolder tag, so a recycled row only
 * needs its values rebound. Portraits go through the AsyncImageLoader from getImageLoader, and the
 * adapter reads the caller's list directly through the reference it was given.
 */
package com.renbelor.adapt;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbelor.R;
import com.renbelor.model.DyAssetMember;
import com.renbelor.tools.AsyncImageLoader;

import java.util.List;

public class DyAssetTeamListViewAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<DyAssetMember> teams;
	private AsyncImageLoader asyncImageLoader = AsyncImageLoader.getImageLoader();
	private Context mContext;
	
	public DyAssetTeamListViewAdapter(Context _mContext, List<DyAssetMember> _teams) {
		inflater = (LayoutInflater) _mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = _mContext;
		teams = _teams;
	}
	
	@Override
	public int getCount() {
		return teams.size();
	}

	@Override
	public Object getItem(int position) {
		return teams.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberHolder memberHolder;
		// Only a newly inflated row runs the findViewById lookups; a recycled row's holder already
		// points at its children.
		if (convertView == null) {
			memberHolder = new MemberHolder();
			convertView = inflater.inflate(R.layout.dy_asset_team_item, null);
			memberHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			memberHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			memberHolder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
			memberHolder.tv_educate = (TextView) convertView.findViewById(R.id.tv_educate);
			memberHolder.tv_curriculum_vitae = (TextView) convertView.findViewById(R.id.tv_curriculum_vitae);
			convertView.setTag(memberHolder);
		}
		else {
			memberHolder = (MemberHolder) convertView.getTag();
		}
		DyAssetMember member = teams.get(position);
		String uface = member.getUface();
        // A null uface shows portrait_others from raw resources as the background; any non-null
        // value, including an empty string, goes to the loader.
        if (uface != null) {
        	asyncImageLoader.loadPortrait(mContext, memberHolder.iv_avatar, uface);
        }
        else {
        	Drawable d=new BitmapDrawable(BitmapFactory.decodeStream(mContext.getResources().openRawResource(R.drawable.portrait_others)));
        	memberHolder.iv_avatar.setBackgroundDrawable(d);
        }
        memberHolder.tv_name.setText(member.getName());
        memberHolder.tv_position.setText(member.getPosition());
        memberHolder.tv_educate.setText(member.getEducate());
        memberHolder.tv_curriculum_vitae.setText(member.getCurriculum_vitae());
		return convertView;
	}
	
	/**
	 * Inner (non-static) holder, so each instance keeps a reference to its enclosing adapter.
	 */
	class MemberHolder {
		ImageView iv_avatar;
		TextView tv_name;
		TextView tv_position;
		TextView tv_educate;
		TextView tv_curriculum_vitae;
	}
}
