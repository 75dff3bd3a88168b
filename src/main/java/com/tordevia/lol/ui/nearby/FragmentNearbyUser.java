/*
 * Shows a paged, pull-to-refresh list of users near the device, loaded from the backend's find
 * endpoint and parsed by Gson. As in the message list, the location is read in onCreate and
 * retried in onResume. It feeds both the geohash prefix filter in getParams and the distance shown
 * on each row. Tapping a row opens that user's screen.
 */
package com.tordevia.lol.ui.nearby;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordevia.core.log.Logger;
import com.tordevia.core.ui.base.volley.FragmentVolleyPagePull;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.core.utils.ToastUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.po.POUser;
import com.tordevia.lol.ui.user.UserActivity;
import com.tordevia.lol.ui.widget.RoundedCornersImage;
import com.tordevia.parse.Geohash;
import com.tordevia.parse.PaasClient;
import com.tordevia.parse.ParseGeoPoint;

import java.util.List;
import java.util.Map;

/**
 * 附近的人
 * 
 */
public class FragmentNearbyUser extends FragmentVolleyPagePull<POUser> {
	
	private Location mLocation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocation = ParseGeoPoint.getLocation(getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_listview_pull, container,
				false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A location found only now triggers a reload so the filter and distances apply.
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

		titleText.setText(R.string.sns_tab_nearby_user);

		if (mLocation == null) {
			ToastUtils.showLongToast(R.string.nearby_location_faild);
		}

		refresh();
	}

	@Override
	protected void onPullItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent = new Intent(getActivity(), UserActivity.class);
		// Passes the tapped user under the "user" extra.
		intent.putExtra("user", getItem(position));
		startActivity(intent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.list_item_nearby_user, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		POUser po = getItem(position);
		holder.nickname.setText(po.nickname);
		// Same gender rule as the message list: 0 gets the female icon, 1 the male one, other
		// values leave the drawables untouched.
		switch (po.gender) {
		case 0:
			holder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_user_famale, 0);
			break;
		case 1:
			holder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_user_male, 0);
			break;
		}
		// Distance is shown only when the device location is known; otherwise the distance view is
		// not set.
		if (mLocation != null) {
			holder.distance.setText(distanceBetween(po.locationLatitude,
					po.locationLongitude, mLocation.getLatitude(),
					mLocation.getLongitude()));
		}
		// The update time is shown as received, without formatting.
		holder.time.setText(po.locationUpdatetime);
		// The icon is loaded only through a fetcher, with the default avatar as placeholder.
		if (mImageFetcher!=null) {
			mImageFetcher.loadImage(po.icon, holder.portrait,
					R.drawable.default_avatar_shadow);
		}
		return convertView;
	}

	/**
	 * Holds the row's child views in the row's tag for reuse.
	 */
	private static class ViewHolder {
		public RoundedCornersImage portrait;
		public TextView nickname;
		public TextView distance;
		public TextView time;

		public ViewHolder(View convertView) {
			portrait = (RoundedCornersImage) convertView
					.findViewById(R.id.portrait);
			nickname = (TextView) convertView.findViewById(R.id.nickname);
			distance = (TextView) convertView.findViewById(R.id.distance);
			time = (TextView) convertView.findViewById(R.id.time);
		}
	}

	@Override
	protected String getRequestUrl() {
		return PaasClient.getUrl("find/");
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = PaasClient.getParams();
		// Page size and offset come from the paging state, sent as strings.
		params.put("limit", mPageCount + "");
		params.put("skip", mPageIndex + "");
		if (mLocation != null) {
        	String geohash = Geohash.encode(mLocation.getLatitude(), mLocation.getLongitude());
            // The six-character prefix filter is added only when the hash is longer than six
            // characters; otherwise the request has no location filter.
            if (!StringUtils.isEmpty(geohash) && geohash.length()>6) {
            	params.put("like", String.format("{\"locationGeohash\":\"%s%%\"}", geohash.subSequence(0, 6)));
			}
            Logger.i("[FragmentNearbyUser]...geohash:"+geohash);
		}
		params.put("className", POUser.className);
		return params;
	}

	@Override
	protected List<POUser> loadData(String json) {
		// Expects a JSON array of users.
		return new Gson().fromJson(json, new TypeToken<List<POUser>>() {
		}.getType());
	}
	
	/**
	 * 两个GEO距离格式化
	 * 
	 * @param lat1 纬度
	 * @param lng1 经度
	 * @param lat2 纬度
	 * @param lng2 经度
	 */
	public static String distanceBetween(double lat1, double lng1, double lat2,
			double lng2) {
		// Location.distanceBetween writes the distance in meters into result[0]; dividing by 1000
		// gives kilometers, so 2350 m becomes 2.35 before mFormat formats it and "km" is appended.
		float[] result = new float[1];
		android.location.Location.distanceBetween(lat1, lng1, lat2, lng2, result);
		return mFormat.format(result[0] / 1000.0) + "km";
	}
}
