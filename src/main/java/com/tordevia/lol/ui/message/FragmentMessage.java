/*
 * Shows a pull-to-refresh, paged list of messages addressed to one user, whose POUser arrives in
 * the fragment arguments under "user". The base class calls getRequestUrl and getParams to fetch a
 * page, then loadData to parse the reply with Gson into POMessage items, then getView to draw each
 * row. Tapping any row opens NearbyMessageDetailActivity.
 */
package com.tordevia.lol.ui.message;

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
import com.tordevia.lol.R;
import com.tordevia.lol.po.POMessage;
import com.tordevia.lol.po.POUser;
import com.tordevia.parse.PaasClient;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class FragmentMessage extends FragmentVolleyPagePull<POMessage> {

	private POUser mUser;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_listview_pull, container,false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		titleText.setText(R.string.sns_tab_message);
		// mUser must be set before refresh(), because getParams reads mUser.objectId to build the
		// filter.
		mUser = (POUser)getArguments().getSerializable("user");
		refresh();
	}
	
	@Override
	protected void onPullItemClick(AdapterView<?> parent, View view,int position, long id) {
		startActivity(NearbyMessageDetailActivity.class);
	}


	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled when a convertView is passed in, but the child views are looked up
		// again on every call because no holder is kept.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_message_child, null);
		}
		POMessage po = getItem(position);
		((TextView) convertView.findViewById(R.id.nickname)).setText(po.nickname);
		((TextView) convertView.findViewById(R.id.message)).setText(po.message);
		((TextView) convertView.findViewById(R.id.time)).setText(StringUtils.getTimeDiff(Date.parse(po.createdAt)));
		// The portrait is loaded only when the base class has an image fetcher; otherwise the
		// row's image view is left as it is.
		if (mImageFetcher != null) {
			mImageFetcher.loadImage(po.userIcon, (ImageView) convertView.findViewById(R.id.portrait), R.drawable.default_avatar_shadow);
		}
		return convertView;
	}
	
	
	@Override
	protected String getRequestUrl() {
		return PaasClient.getUrl("find/");
	}
	
	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = PaasClient.getParams();
		// limit and skip come from the base class paging fields mPageCount and mPageIndex.
		params.put("limit", String.valueOf(mPageCount));
		params.put("skip", String.valueOf(mPageIndex));
		params.put("order", "updatedAt DESC");
		// Selects category 1 messages whose targetObjectId is this user's id, the same pair that
		// SendActivity writes; for objectId "abc" the value is
		// {"category":"1","targetObjectId":"abc"}.
		params.put("where", String.format("{\"category\":\"1\",\"targetObjectId\":\"%s\"}",mUser.objectId));
		params.put("className", POMessage.className);
		return params;
	}

	
	@Override
	protected List<POMessage> loadData(String response) {
		// The response must be a JSON array of POMessage objects; the anonymous TypeToken keeps
		// the generic element type for Gson.
		return new Gson().fromJson(response, 
				new TypeToken<List<POMessage>>(){}.getType());
	}


	
	

}
