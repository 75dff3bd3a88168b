/*
 * Shows one item's details. The item id comes from the launching intent's "id" extra and is
 * fetched as JSON through the shared Volley queue. The response fills the title, icon,
 * description, a price summary and two rows of related-item icons. Each icon carries its item id
 * as its view tag, and tapping it starts a new instance of this activity for that id, so detail
 * screens stack. The body replaces the loading view only after a non-null response has been
 * applied.
 */
package com.tordevia.lol.ui.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tordevia.core.log.Logger;
import com.tordevia.core.utils.ConvertToUtils;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.core.utils.ToastUtils;
import com.tordevia.lol.LOLApplication;
import com.tordevia.lol.R;
import com.tordevia.lol.ui.base.BaseActivity;

import org.json.JSONObject;

public class ItemDetailActivity extends BaseActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_detail);
		titleText.setText(R.string.item_title);
		attachBack();
		// Called after setContentView because the response callback looks up views in this layout;
		// the request runs asynchronously, so this returns at once.
		loadData();
		Logger.onEvent(this.getApplicationContext(), "click_tools_zb");
	}
	
	private void loadData() {
		// A missing extra falls back to id 1001; the id is appended as the query value, e.g. an
		// extra of 3031 ends the query with id=3031.
		String url = "http://lolbox.duowan.com/phone/apiItemDetail.php?id="+getIntent().getIntExtra("id", 1001);
		LOLApplication.getVolley().add(new JsonObjectRequest(JsonObjectRequest.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
		    public void onResponse(JSONObject json) {
		    	// A null body skips all updates, so the loading view stays visible.
		    	if (json != null) {
		    		((TextView)findViewById(R.id.title)).setText(json.optString("name"));
			    	if (mImageFetcher != null) {
			    		// The icon name uses the id from the response rather than the intent
			    		// extra, e.g. id 3031 gives 3031_64x64.png.
			    		mImageFetcher.loadImage("http://img.lolbox.duowan.com/zb/"+json.optInt("id")+"_64x64.png", (ImageView)findViewById(R.id.icon));
			    	}
			    	((TextView)findViewById(R.id.item_desc)).setText(json.optString("description"));
			    	((TextView)findViewById(R.id.summary)).setText(getString(R.string.item_price, json.optInt("price"), json.optInt("allPrice"), json.optInt("sellPrice")));
			    	
			    	String need = json.optString("need");
			    	LayoutInflater mInflater = LayoutInflater.from(ItemDetailActivity.this);
			    	// optString returns an empty string for a missing key, so an absent list and
			    	// an empty list both hide the section header and its scroller.
			    	if (StringUtils.isEmpty(need)) {
			    		findViewById(R.id.item_need_title).setVisibility(View.GONE);
			    		findViewById(R.id.item_need).setVisibility(View.GONE);
			    	} else {
			    		// Icons go into the scroller's single child, which the layout must make a
			    		// LinearLayout.
			    		LinearLayout item_need = (LinearLayout)((HorizontalScrollView)findViewById(R.id.item_need)).getChildAt(0);
			    		// The list is comma-separated ids, e.g. "1001,1036" gives two icons; each
			    		// entry is used verbatim in the image name and later parsed as the tap
			    		// target's id.
			    		for (String item : need.split(",")) {
							ImageView image = (ImageView) mInflater.inflate(R.layout.list_item_item_detail, null);
					    	// An icon is added and made clickable only when the fetcher exists;
					    	// without it the row stays empty.
					    	if (mImageFetcher != null) {
					    		mImageFetcher.loadImage("http://img.lolbox.duowan.com/zb/"+item+"_64x64.png", image);
					    		item_need.addView(image);
					    		// The raw id string stored here is what onClick converts back to
					    		// an int.
					    		image.setTag(item);
					    		image.setOnClickListener(ItemDetailActivity.this);
					    	}
			    		}
			    	}
			    	
			    	String compose = json.optString("compose");
			    	if (StringUtils.isEmpty(compose)) {
			    		findViewById(R.id.item_compose_title).setVisibility(View.GONE);
			    		findViewById(R.id.item_compose).setVisibility(View.GONE);
			    	} else {
			    		// The compose list is handled the same way as the need list above.
			    		LinearLayout item_compose = (LinearLayout)((HorizontalScrollView)findViewById(R.id.item_compose)).getChildAt(0);
			    		for (String item : compose.split(",")) {
							ImageView image = (ImageView) mInflater.inflate(R.layout.list_item_item_detail, null);
					    	if (mImageFetcher != null) {
					    		mImageFetcher.loadImage("http://img.lolbox.duowan.com/zb/"+item+"_64x64.png", image);
					    		item_compose.addView(image);
					    		image.setTag(item);
					    		image.setOnClickListener(ItemDetailActivity.this);
					    	}
			    		}
			    	}
			    	
			    	// Reached only after both lists are built, so the body appears complete.
			    	findViewById(R.id.loading).setVisibility(View.GONE);
			    	findViewById(R.id.body).setVisibility(View.VISIBLE);
		    	}
		    }
		}, new Response.ErrorListener() {
			@Override
		    public void onErrorResponse(VolleyError error) {
		    	// The error path only notifies and logs; the loading view is left in place.
		    	ToastUtils.showToast(R.string.maybe_know_load_failed);
		        if (error != null) Logger.e(error);
		    }
		}));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, ItemDetailActivity.class);
		// Reads the tag string set when the icon was built and converts it with
		// ConvertToUtils.toInt to make the new screen's id extra.
		intent.putExtra("id", ConvertToUtils.toInt(v.getTag().toString()));
		startActivity(intent);
	}
	
}
