/*
 * Shows a paged, pull-to-refresh list of messages left near the device, fetched from the backend's
 * find endpoint and parsed from JSON by Gson. The device location is read in onCreate and retried
 * in onResume until one is found. It drives the geohash prefix filter in getParams, so a refresh
 * runs once a location first becomes available. Tapping a row opens the user screen with that
 * message attached.
 */
package com.tordevia.lol.ui.nearby;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordevia.core.ui.base.volley.FragmentVolleyPagePull;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.core.utils.ToastUtils;
import com.tordevia.lol.LOLApplication;
import com.tordevia.lol.R;
import com.tordevia.lol.po.POMessage;
import com.tordevia.lol.ui.message.MessageActivity;
import com.tordevia.lol.ui.user.UserActivity;
import com.tordevia.lol.ui.widget.RoundedCornersImage;
import com.tordevia.parse.Geohash;
import com.tordevia.parse.PaasClient;
import com.tordevia.parse.ParseGeoPoint;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 附近留言
 */
public class FragmentNearbyMessage extends FragmentVolleyPagePull<POMessage> {
	
	/**
	 * Last known device location, or null when none could be read; while null, requests carry no
	 * location filter.
	 */
	private Location mLocation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocation = ParseGeoPoint.getLocation(getApplicationContext());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_listview_pull, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Retries only when no location was found earlier, then reloads so the geohash filter
		// applies. On first display this runs after onViewCreated, so a location found here causes
		// a second refresh.
		if (mLocation == null) {
			mLocation = ParseGeoPoint.getLocation(getApplicationContext());
			if (mLocation != null) {
				refresh();
			}
		}
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		
		titleText.setText(R.string.sns_tab_nearby_message);
		// The title button opens the messages left to the current user.
		((ImageView) v.findViewById(R.id.titleRightIcon)).setImageResource(R.drawable.ic_topbar_editor);
		View mine = v.findViewById(R.id.titleRight);
		mine.setVisibility(View.VISIBLE);
		mine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), MessageActivity.class).putExtra("user", LOLApplication.getCurrentUser()));
			}
		});
	
		// The list still loads without a location, just unfiltered by place, after warning the
		// user.
		if (mLocation == null) {
			ToastUtils.showLongToast(R.string.nearby_location_faild);
		}
		
		refresh();
	}
	
	@Override
	protected void onPullItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), UserActivity.class);
		// The tapped message itself, not a user, is passed under the "message" extra.
		intent.putExtra("message", getItem(position));
		startActivity(intent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_nearby_message, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		POMessage po = getItem(position);
		holder.nickname.setText(po.nickname);
		// Gender 0 gets the female icon and 1 the male one; any other value leaves the nickname's
		// drawables unchanged.
		switch (po.gender) {
		case 0:
			holder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_user_famale, 0);
			break;
		case 1:
			holder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_user_male, 0);
			break;
		}
		// Concatenating with an empty string turns the count into text; passing the int directly
		// would make setText treat it as a string resource id.
		holder.comment.setText(po.commentCount + "");
		holder.message.setText(po.message);
		if(!StringUtils.isEmpty(po.createdAt)){
			// Date.parse turns the createdAt text into epoch milliseconds for the relative-time
			// label; when createdAt is empty the label is not set.
			holder.time.setText(StringUtils.getTimeDiff(Date.parse(po.createdAt)));
		}
		// With no fetcher or no icon URL, the portrait is the default one, not the recycled row's.
		if(mImageFetcher != null && po.userIcon!=null){
			mImageFetcher.loadImage(po.userIcon, holder.portrait, R.drawable.default_avatar_shadow);
		} else {
			holder.portrait.setImageResource(R.drawable.default_avatar_shadow);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public RoundedCornersImage portrait;
		public TextView nickname;
		public TextView comment;
		public TextView time;
		public TextView message;
		public ViewHolder(View convertView) {
			portrait=(RoundedCornersImage) convertView.findViewById(R.id.portrait);
			nickname=(TextView) convertView.findViewById(R.id.nickname);
			comment=(TextView) convertView.findViewById(R.id.comment);
			time=(TextView) convertView.findViewById(R.id.time);
			message=(TextView) convertView.findViewById(R.id.message);
		}
	}

	@Override
	protected String getRequestUrl() {
		return PaasClient.getUrl("find/");
	}

	@Override
	protected Map<String, String> getParams() {
		// mPageCount is sent as the page size and mPageIndex as the skip offset, both as strings.
		Map<String, String> params = PaasClient.getParams();
		params.put("limit", mPageCount+"");
		params.put("skip", mPageIndex+"");
		if (mLocation != null) {
			String geo = Geohash.encode(mLocation.getLatitude(), mLocation.getLongitude());
			// Filters by the first six geohash characters as a prefix pattern: a hash beginning
			// abcdef yields {"locationGeohash":"abcdef%"}, the doubled percent sign in the format
			// producing one literal %.
			params.put("like", String.format("{\"locationGeohash\":\"%s%%\"}", geo.subSequence(0, 6)));
		}
		params.put("className", POMessage.className);
		return params;
	}

	@Override
	protected List<POMessage> loadData(String json) {
		// The response body must be a JSON array of messages; the TypeToken gives Gson the generic
		// list type.
		return new Gson().fromJson(json, new TypeToken<List<POMessage>>(){}.getType());
	}

}
