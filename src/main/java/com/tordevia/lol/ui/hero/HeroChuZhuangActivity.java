/*
 * Shows a hero's item build from a POHeroChuZhuang passed in the "cz" extra, in four sections:
 * pre, mid, end and end_nf. Each section gets a row of item icons and an explanation text, and the
 * first three also get a row of skill icons. Each item icon opens that item's detail screen when
 * tapped. The title-bar menu offers the fighting-info screen, reached through BindActivity, and a
 * screenshot share of the window.
 */
package com.tordevia.lol.ui.hero;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tordevia.core.log.Logger;
import com.tordevia.core.utils.ConvertToUtils;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.po.POHeroChuZhuang;
import com.tordevia.lol.ui.base.BaseActivity;
import com.tordevia.lol.ui.helper.ShareHelper;
import com.tordevia.lol.ui.me.BindActivity;
import com.tordevia.lol.ui.tools.ItemDetailActivity;

public class HeroChuZhuangActivity extends BaseActivity implements OnClickListener {

	private POHeroChuZhuang mChuZhuang;

	private PopupWindow mPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen awake while the build is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The extra must be present: loadViews and the log call below read its fields without a
		// null check.
		mChuZhuang = (POHeroChuZhuang) getIntent().getSerializableExtra("cz");
		setContentView(R.layout.activity_hero_cz);
		loadViews();

		Logger.onEvent(getApplicationContext(), "click_hero_cz", mChuZhuang.ch_name);
	}

	private void loadViews() {
		attachBack();

		titleText.setText(mChuZhuang.title);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(this);
		titleRightIcon.setImageResource(R.drawable.ic_topbar_more);

		LinearLayout pre = (LinearLayout) findViewById(R.id.pre);
		LinearLayout mid = (LinearLayout) findViewById(R.id.mid);
		LinearLayout end = (LinearLayout) findViewById(R.id.end);
		LinearLayout end_nf = (LinearLayout) findViewById(R.id.end_nf);

		String skill_string = mChuZhuang.skill;
		if (!StringUtils.isEmpty(skill_string)) {
			String[] skill = skill_string.split(",");
			// The skill string is used only with exactly 18 entries, six per row for the first
			// three sections; any other count leaves those icons unloaded.
			if (skill != null && skill.length == 18) {
				LinearLayout pre_skill = (LinearLayout) pre.findViewById(R.id.skill);
				LinearLayout mid_skill = (LinearLayout) mid.findViewById(R.id.skill);
				LinearLayout end_skill = (LinearLayout) end.findViewById(R.id.skill);
				LinearLayout end_nf_skill = (LinearLayout) end_nf.findViewById(R.id.skill);
				// The end_nf section never shows a skill row.
				end_nf_skill.setVisibility(View.GONE);

				// Index i fills child i % 6 of its row, so entries 0–5 go to pre, 6–11 to mid and
				// 12–17 to end; for example, i = 13 loads end's child 1.
				int j = skill.length;
				for (int i = 0; i < j; i++) {
					String url = "http://img.lolbox.duowan.com/abilities/" + mChuZhuang.en_name + "_" + skill[i] + "_" + "64x64.png";
					if (i < 6) {
						mImageFetcher.loadImage(url, (ImageView) pre_skill.getChildAt(i));
					} else if (i < 12) {
						mImageFetcher.loadImage(url, (ImageView) mid_skill.getChildAt(i % 6));
					} else {
						mImageFetcher.loadImage(url, (ImageView) end_skill.getChildAt(i % 6));
					}
				}
			}
		}

		applyChuZhuang((LinearLayout) pre.findViewById(R.id.cz), mChuZhuang.pre_cz);
		applyChuZhuang((LinearLayout) mid.findViewById(R.id.cz), mChuZhuang.mid_cz);
		applyChuZhuang((LinearLayout) end.findViewById(R.id.cz), mChuZhuang.end_cz);
		applyChuZhuang((LinearLayout) end_nf.findViewById(R.id.cz), mChuZhuang.nf_cz);

		((TextView) pre.findViewById(R.id.explain)).setText(mChuZhuang.pre_explain);
		((TextView) mid.findViewById(R.id.explain)).setText(mChuZhuang.mid_explain);
		((TextView) end.findViewById(R.id.explain)).setText(mChuZhuang.end_explain);
		((TextView) end_nf.findViewById(R.id.explain)).setText(mChuZhuang.nf_explain);
	}

	/**
	 * Splits a comma-separated list of item ids and loads one icon per id into the layout's
	 * children in order. The layout must have at least as many children as there are ids. An empty
	 * or null string leaves the layout untouched.
	 */
	private void applyChuZhuang(LinearLayout cz_layout, String cz_string) {
		if (!StringUtils.isEmpty(cz_string)) {
			String[] cz = cz_string.split(",");
			if (cz != null) {
				int j = cz.length;
				for (int i = 0; i < j; i++) {
					String url = "http://img.lolbox.duowan.com/zb/" + cz[i] + "_" + "64x64.png";

					ImageView zb_img = (ImageView) cz_layout.getChildAt(i);
					zb_img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(HeroChuZhuangActivity.this, ItemDetailActivity.class);
							// The id is read from the tag at tap time, so setting the tag after
							// the listener still works.
							intent.putExtra("id", ConvertToUtils.toInt(v.getTag().toString()));
							startActivity(intent);
						}
					});
					zb_img.setTag(cz[i]);

					mImageFetcher.loadImage(url, zb_img);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleRight:
			// The menu is built lazily on first tap and reused; both items route back into this
			// onClick.
			if (mPopupWindow == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				final View layout = inflater.inflate(R.layout.menu_chuzhuang, null);
				layout.findViewById(R.id.menu_fighting_info).setOnClickListener(this);
				layout.findViewById(R.id.menu_capture).setOnClickListener(this);

				mPopupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_dropdown));
				mPopupWindow.setFocusable(true);
				mPopupWindow.setOutsideTouchable(true);
			}
			mPopupWindow.showAsDropDown(v);
			break;

		case R.id.menu_fighting_info:
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			Intent intent = new Intent();
			intent.setClass(this, BindActivity.class);
			intent.putExtra("to", "FightingActivity");
			startActivity(intent);
			break;

		case R.id.menu_capture:
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			// Shares a capture of the whole window's decor view, with the build title as subject
			// and text.
			ShareHelper.shareCapture(this, getWindow().getDecorView(), mChuZhuang.title, mChuZhuang.title + " 出装 （来自 @示例账号 http://m.wandoujia.com/apps/com.tordevia.lol）");
			break;
		}
	}

}
