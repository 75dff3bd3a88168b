/*
 * Shows a paged list of strategy articles from one of three sources, each in a hero or general
 * type, and opens a tapped article in WebActivity. The source and type are read from preferences
 * in onPaged, which serves cached database rows or fetches and parses fresh pages. The title bar
 * opens a SpinnerDialogStrategy that can rewrite those preferences. The title text and a refresh
 * follow, so the next load uses the new category. The refresh button sets mPullRefresh so that its
 * refresh goes to the network.
 */
package com.tordevia.lol.ui.strategy;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevia.core.db.DbHelper;
import com.tordevia.core.log.Logger;
import com.tordevia.core.ui.base.fragment.FragmentPagePull;
import com.tordevia.core.ui.view.RotateImageView;
import com.tordevia.core.utils.ResourceUtils;
import com.tordevia.lol.LOLApplication;
import com.tordevia.lol.R;
import com.tordevia.lol.parse.Parse178;
import com.tordevia.lol.parse.ParseDuowan;
import com.tordevia.lol.parse.ParsePcgames;
import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.preference.PreferenceKeys;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.base.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentStrategy extends FragmentPagePull<POArticle> implements View.OnClickListener {

    protected TextView titleText;
    
    protected RotateImageView titleTextSpinner;
    
    /**
     * Built on the first title bar tap and then reused, so its listeners are attached once and its
     * radio state persists between openings.
     */
    private SpinnerDialogStrategy mFilterDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_strategy, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        titleText = (TextView) v.findViewById(R.id.titleText);
        titleTextSpinner = (RotateImageView) v.findViewById(R.id.titleTextSpinner);
        // A tap on the title bar opens the source/type filter dialog. The titleRight view is shown
        // as a refresh button.
        v.findViewById(R.id.titleBar).setOnClickListener(this);
        
        v.findViewById(R.id.titleRight).setVisibility(View.VISIBLE);
        v.findViewById(R.id.titleRight).setOnClickListener(this);
        ((ImageView)v.findViewById(R.id.titleRightIcon)).setImageResource(R.drawable.ic_topbar_refresh);
        // The title reflects the saved filter before the first load starts.
        titleText.setText(PreferenceUtils.getStrategyTitle(getApplicationContext()));
        refresh();
    }

    @Override
    protected void onPullItemClick(AdapterView<?> parent, View view, int position, long id) {
        POArticle po = getItem(position);

        // WebActivity gets the article's title, link and icon, plus a mobile flag set to true.
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("name", po.title);
        intent.putExtra("mobile", true);
        intent.putExtra("url", po.link);
        intent.putExtra("iconUrl", po.iconUrl);
        startActivity(intent);

        // 攻略文章被点击
        Logger.onEvent(getApplicationContext(), "click_strategy");
    }

    @Override
    protected List<POArticle> onPaged(int index, int pageSize) {
        DbHelper<POArticle> db = new DbHelper<POArticle>();
        List<POArticle> result = new ArrayList<POArticle>(0);
        // These preference keys and defaults match the ones SpinnerDialogStrategy reads and
        // writes, so both classes agree on the current filter.
        int from = PreferenceUtils.getInt("strategy_from", PreferenceKeys.FROM_VALUE_DUOWAN);
        int type = PreferenceUtils.getInt("strategy_type", PreferenceKeys.STRATEGY_TYPE_VALUE_HERO);
        // One cache bucket per source/type pair. For example, a from of 2 and a type of 1 give
        // "strategy_2_1", and that key tags both the parsed rows and the database rows.
        String category = "strategy_" + from + "_" + type;
        
        // A refresh that did not come from the pull gesture or the refresh button serves the cached
        // rows when any exist, and goes to the network only when the cache is empty. A pull always
        // fetches.
        if (isRefresh && !mPullRefresh) {
            result = db.queryForAll(POArticle.class, "category", category);
            if (result != null && result.size() > 0) {
                return result;
            }
        }
        
        try {
            // Any source value other than the 178 and pcgames constants, including the Duowan
            // default, goes to the Duowan parser. Each source then picks its hero or comprehensive
            // parser by type.
            switch (from) {
            case PreferenceKeys.FROM_VALUE_178:
                if (type == PreferenceKeys.STRATEGY_TYPE_VALUE_HERO) {
                    result = Parse178.parseStrategy(mPage, category);
                } else {
                    result = Parse178.parseStrategyComprehensive(mPage, category);
                }
                break;
            case PreferenceKeys.FROM_VALUE_PCGAMES:
                if (type == PreferenceKeys.STRATEGY_TYPE_VALUE_HERO) {
                    result = ParsePcgames.parseStrategy(mPage, category);
                } else {
                    result = ParsePcgames.parseStrategyComprehensive(mPage, category);
                }
                break;
            default:
                if (type == PreferenceKeys.STRATEGY_TYPE_VALUE_HERO) {
                    result = ParseDuowan.parseStrategy(mPage, category);
                } else {
                    result = ParseDuowan.parseStrategyComprehensive(mPage, category);
                }
                break;
            }
        } catch (Exception ex) {
            // On a parse failure, result keeps the value it had before the try and the error text
            // is left in mErrorMsg. The code then carries on to image replacement and return
            // without rethrowing.
            mErrorMsg = "\u7f51\u9875\u89e3\u6790\u51fa\u9519!";
            Logger.e(ex);
        }

        LOLApplication app = (LOLApplication) getApplicationContext();
        // Runs before the cache write, so stored rows already carry whatever replaceImages changed
        // for this category.
        POArticle.replaceImages(app.getAssetsImage(), result, category);
        
        // The old rows for the category are deleted only when a refresh produced at least one
        // article. An empty or failed fetch therefore leaves the previous cache in place, and
        // later pages are never written.
        if (isRefresh && result != null && result.size() > 0) {
            db.remove(POArticle.class, "category", category);
            db.createBatch(result);
        }

        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        POArticle po = getItem(position);

        ViewHolder holder;
        // Standard view-holder reuse: a fresh row is inflated only when no recycled view is
        // offered, and the holder rides in the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_strategy, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Absolute http/https icons go through mImageFetcher and are skipped while it is null. Any
        // other string is treated as an asset path, and a null icon falls back to a fixed asset
        // image.
        if (po.iconUrl != null) {
            if (po.iconUrl.startsWith("http://") || po.iconUrl.startsWith("https://")) {
                if (mImageFetcher != null) {
                    mImageFetcher.loadImage(po.iconUrl, holder.icon);
                }
            } else {
                ResourceUtils.loadImageFromAsserts(getActivity(), holder.icon, po.iconUrl);
            }
        } else {
            ResourceUtils.loadImageFromAsserts(getActivity(), holder.icon, "img_icon/123.jpg");
        }

        holder.title.setText(po.title);
        holder.time.setText(po.publishTime);

        return convertView;
    }

    public static class ViewHolder {
        public TextView title;

        public ImageView icon;

        public TextView time;

        public ViewHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.title);
            icon = (ImageView) convertView.findViewById(R.id.icon);
            time = (TextView) convertView.findViewById(R.id.time);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.titleRight:
            // Marks this refresh as user-forced, so the cache shortcut in onPaged is bypassed and
            // the network is queried.
            mPullRefresh = true;
            refresh();
            break;
        case R.id.titleBar:
            if (mFilterDialog == null) {
                mFilterDialog = new SpinnerDialogStrategy(getActivity());
                // The listener must be set before the first show(), because the dialog binds its
                // buttons to it inside onCreate.
                mFilterDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                        case R.id.btn_ok:
                            // OK with no change only dismisses. A change is saved to preferences
                            // first, so the title text and the refresh both read the new source
                            // and type.
                            if (mFilterDialog.hasChanged()) {
                                mFilterDialog.saveChanged();
                                titleText.setText(PreferenceUtils.getStrategyTitle(getApplicationContext()));
                                refresh();
                            }
                            break;
                        }

                        if (mFilterDialog != null) {
                            mFilterDialog.dismiss();
                        }
                    }
                });
                mFilterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        titleTextSpinner.setDegree(0);
                    }
                });
            }
            // The arrow icon turns to 180 while the dialog is open, and the dismiss listener turns
            // it back to 0 however the dialog closes.
            titleTextSpinner.setDegree(180);
            mFilterDialog.show();
            break;
        }
    }
}
