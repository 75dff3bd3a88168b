/*
 * Displays a paged list of POMessage records, ordered by most recent update, in a screen whose
 * only pane is FragmentNearbyMessageDetail. The fragment loads its first page as soon as its view
 * exists. The base class fetches from the URL and parameters given here, parses the reply with
 * loadData and binds each item through getView, where a ViewHolder caches the row's child views.
 * Unlike FragmentMessage, the query carries no where filter.
 */
package com.tordevia.lol.ui.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordevia.core.ui.base.SingleFragmentActivity;
import com.tordevia.core.ui.base.volley.FragmentVolleyPage;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.po.POMessage;
import com.tordevia.lol.ui.widget.RoundedCornersImage;
import com.tordevia.parse.PaasClient;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class NearbyMessageDetailActivity extends SingleFragmentActivity {

	@Override
	protected Fragment onCreatePane() {
		return new FragmentNearbyMessageDetail();
	}

	
	public static final class FragmentNearbyMessageDetail extends FragmentVolleyPage<POMessage> implements AdapterView.OnItemClickListener {

		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			
			
		}
		@Override
		public void onViewCreated(View v, Bundle savedInstanceState) {
			super.onViewCreated(v, savedInstanceState);
			refresh();
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.activity_nearby_message, container, false);
		}

		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row gets a ViewHolder stored in its tag, and a recycled row reuses the one in
			// its tag, so every row inflated here carries one.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_message_child , null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			POMessage po = getItem(position);
			holder.nickname.setText(po.nickname);
			// gender 0 shows the female icon and 1 the male icon to the right of the nickname; any
			// other value leaves the row's drawable as it was.
			switch(po.gender)
			{
				case 0:
					holder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_user_famale, 0);
					break;
				case 1:
					holder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_user_male, 0);
					break;
			}
				
			holder.message.setText(po.message);
			// The time text is set only for a non-empty createdAt, which Date.parse turns into
			// milliseconds for StringUtils.getTimeDiff.
			if(!StringUtils.isEmpty(po.createdAt))
			{
				holder.time.setText(StringUtils.getTimeDiff(Date.parse(po.createdAt)));
				
			}
			
			// Skips the image load when there is no fetcher or the message has no icon URL.
			if(mImageFetcher != null && po.userIcon != null)
				mImageFetcher.loadImage(po.userIcon,holder.portrait, R.drawable.default_avatar_shadow);
			
			return convertView;
		}
		
		
		

		@Override
		protected String getRequestUrl() {
			return PaasClient.getUrl("find/");
		}
		
		@Override
		protected Map<String, String> getParams() {
			Map<String, String> params = PaasClient.getParams();
			params.put("limit", String.valueOf(mPageCount));
			params.put("skip", String.valueOf(mPageIndex));
			// Uses the same limit, skip and order paging as FragmentMessage, but without a
			// category or target filter.
			params.put("order", "updatedAt DESC");
			params.put("className", POMessage.className);
			return params;
		}

		@Override
		protected List<POMessage> loadData(String response) {
			return new Gson().fromJson(response, 
					new TypeToken<List<POMessage>>(){}.getType());
		}
		
		/**
		 * Holds the four child views of list_item_message_child so findViewById runs only once per
		 * inflated row.
		 */
		private static class ViewHolder {
			public RoundedCornersImage portrait;
			public TextView nickname;
			public TextView message;
			public TextView time;
			public ViewHolder(View convertView) {
				portrait = (RoundedCornersImage)convertView.findViewById(R.id.portrait);
				nickname = (TextView)convertView.findViewById(R.id.nickname);
				message = (TextView)convertView.findViewById(R.id.message);
				time = (TextView)convertView.findViewById(R.id.time);
			}
			
		}
	}
}
