/*
 * Shows one user's portrait and a paged list of the player records linked to that user, fetched as
 * JSON from a remote find endpoint. UserActivity hosts a single FragmentPlayer. The fragment takes
 * the user from its arguments, sets up a title button that opens SendActivity for that user, loads
 * the portrait and calls refresh(). getParams builds the paged, filtered query, loadData parses
 * the reply into POPlayer objects, and getView renders each row. Tapping a row opens a web page
 * with details for that player.
 */
package com.tordevia.lol.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordevia.core.ui.base.SingleFragmentActivity;
import com.tordevia.core.ui.base.volley.FragmentVolleyPage;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.po.POMessage;
import com.tordevia.lol.po.POPlayer;
import com.tordevia.lol.po.POUser;
import com.tordevia.lol.ui.base.DuowanWebActivity;
import com.tordevia.lol.ui.message.SendActivity;
import com.tordevia.parse.PaasClient;

import java.util.List;
import java.util.Map;

/**
 * Hosts FragmentPlayer as its only pane.
 */
public class UserActivity extends SingleFragmentActivity {
    @Override
    protected Fragment onCreatePane() {
        return new FragmentPlayer();
    }

    /**
     * A list page over POPlayer items. mUser is both the user whose players are listed and the
     * recipient of new messages.
     */
    public static final class FragmentPlayer extends FragmentVolleyPage<POPlayer> implements AdapterView.OnItemClickListener {
        private POUser mUser;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The view is not attached to container here, because the fragment manager adds the
            // returned view itself.
            return inflater.inflate(R.layout.activity_user, container, false);
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            // Calls super before touching mListView, which this class reads but never assigns.
            super.onViewCreated(v, savedInstanceState);
            mListView.setOnItemClickListener(this);

            // Requires arguments holding a POUser under "user", or a POMessage under "message"
            // whose sender is shown. mUser must be set before refresh() below, because getParams
            // reads mUser.objectId.
            mUser = (POUser) getArguments().getSerializable("user");
            // With no user argument, a minimal POUser is built from the message sender. Only
            // objectId and icon are filled, and those are the only user fields this page reads.
            if (mUser == null) {
                POMessage message = (POMessage) getArguments().getSerializable("message");
                mUser = new POUser();
                mUser.objectId = message.fromObjectId;
                mUser.icon = message.userIcon;
            }
            // The title button leaves this user a message.
            ((ImageView) v.findViewById(R.id.titleRightIcon)).setImageResource(R.drawable.ic_topbar_editor);
            View write = v.findViewById(R.id.titleRight);
            write.setVisibility(View.VISIBLE);
            write.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the user's objectId is passed, under the extra key "objectId".
                    startActivity(new Intent(getActivity(), SendActivity.class).putExtra("objectId", mUser.objectId));
                }
            });
            // Image loading is skipped when mImageFetcher is null, while the list still loads.
            if (mImageFetcher != null) {
                mImageFetcher.loadImage(mUser.icon, (ImageView) v.findViewById(R.id.portrait),
                        R.drawable.default_avatar_shadow);
            }
            // Runs only after mUser is set, since the request parameters depend on it.
            refresh();
        }

        @Override
        protected String getRequestUrl() {
            return PaasClient.getUrl("find/");
        }

        @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = PaasClient.getParams();
            // Both values are sent as decimal strings. For example, mPageCount 20 and mPageIndex
            // 40 give limit=20 and skip=40.
            params.put("limit", mPageCount + "");
            params.put("skip", mPageIndex + "");
            // Limits POPlayer rows to those linked through lol_user_player to this user. For
            // example, objectId abc gives forgetWhere {"userObjectId":"abc"}.
            params.put("forgetClass", "lol_user_player");
            params.put("forgetWhere", String.format("{\"userObjectId\":\"%s\"}", mUser.objectId));
            params.put("className", POPlayer.className);
            return params;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FragmentPlayer.ViewHolder holder;
            // View recycling: a new row inflates list_item_bind and stores its ViewHolder in the
            // tag, and a reused row reads it back. This way findViewById runs once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_bind, null);
                holder = new FragmentPlayer.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FragmentPlayer.ViewHolder) convertView.getTag();
            }
            POPlayer item = getItem(position);
            // The row icon loads only when mImageFetcher is set.
            if (mImageFetcher != null) {
                mImageFetcher.loadImage(item.icon, holder.icon);
            }
            holder.title.setText(item.playerName);
            // level is shown as a bare number, while totalScore is formatted through the
            // player_bind_zdl string.
            holder.zdl.setText(item.level + "");
            holder.rate.setText(getString(R.string.player_bind_zdl, item.totalScore));
            return convertView;
        }

        @Override
        protected List<POPlayer> loadData(String json) {
            // Expects the body to be a JSON array of player objects. The anonymous TypeToken
            // subclass keeps the generic List<POPlayer> type for Gson.
            return new Gson().fromJson(json, new TypeToken<List<POPlayer>>() {
            }.getType());
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), DuowanWebActivity.class);
            POPlayer item = getItem(position);
            // Both names are encoded with StringUtils.encode before going into the query string.
            // The player name fills both playerName and target.
            String playerName = StringUtils.encode(item.playerName);
            String serverName = StringUtils.encode(item.serverName);


            // The timestamp is the current time in milliseconds when the row is tapped, so it
            // changes on every tap.
            String data = String.format("http://lolbox.duowan.com/phone/playerDetail.php?playerName=%s&sn=%s&target=%s&timestamp=" + System.currentTimeMillis() + "&from=search&sk=YOUR_SK_KEY",
                    playerName, serverName, playerName);
            intent.putExtra("url", data);
            intent.putExtra("allowBack", true);
            intent.putExtra("mobile", false);
            startActivity(intent);
        }

        /**
         * Caches one row's four child views, looked up by id once in the constructor.
         */
        public static class ViewHolder {

            public TextView title;

            public ImageView icon;

            public TextView zdl;

            public TextView rate;

            public ViewHolder(View convertView) {
                title = (TextView) convertView.findViewById(R.id.title);
                icon = (ImageView) convertView.findViewById(R.id.icon);
                zdl = (TextView) convertView.findViewById(R.id.zdl);
                rate = (TextView) convertView.findViewById(R.id.rate);
            }
        }
    }
}
