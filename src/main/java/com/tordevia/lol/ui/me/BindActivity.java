/*
 * Shows a screen for looking up a game player by name and server, keeping a local history of past
 * lookups and, in bind mode, running a timed check that the player owns the account. BindActivity
 * hosts one FragmentBind, which reads its form or a tapped history row and sends one GET request
 * through bindPlayer. A found player is saved by savePlayer and written to preferences. The flow
 * then either hands off to validPlayer, which re-fetches the same URL when the user confirms, or
 * moves to a screen chosen by the "to" intent extra. bindPlayer disables the bind button and shows
 * a progress dialog, and proccessFinished undoes both at every end of the flow.
 */
package com.tordevia.lol.ui.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tordevia.core.db.DbHelper;
import com.tordevia.core.ui.base.SingleFragmentActivity;
import com.tordevia.core.utils.ConvertToUtils;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.core.utils.ToastUtils;
import com.tordevia.lol.LOLApplication;
import com.tordevia.lol.R;
import com.tordevia.lol.po.POBind;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.base.DuowanWebActivity;
import com.tordevia.lol.ui.base.fragment.FragmentEditList;

import java.util.List;

import org.json.JSONObject;

/**
 * Hosts a single pane, so all screen behaviour lives in the nested fragment.
 */
public class BindActivity extends SingleFragmentActivity {

    @Override
    protected Fragment onCreatePane() {
        return new FragmentBind();
    }

    /**
     * Lists saved lookups from the database (loadData, getView) above a name/server form; list
     * rows and the bind button both end in bindPlayer.
     */
    public static final class FragmentBind extends FragmentEditList<POBind> implements
            View.OnClickListener {

        /**
         * Disabled while a lookup or verification is running so a second request cannot start from
         * the button.
         */
        private TextView mBindButton;
        /**
         * Holds the player name typed in the name dialog; read when the bind button is pressed.
         */
        TextView mBindName;
        /**
         * Holds the label picked from the server list; only its first word is sent.
         */
        TextView mBindServer;
        /**
         * Set from the "bind" argument; true adds the icon verification step after a successful
         * lookup, false only looks up and navigates.
         */
        boolean mBind;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_bind, container, false);
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
            // With no arguments mBind keeps its default false, so the screen runs in query mode.
            if (getArguments() != null) {
                mBind = getArguments().getBoolean("bind", false);
            }

            mBindName = (TextView) v.findViewById(R.id.bind_name_value);
            mBindServer = (TextView) v.findViewById(R.id.bind_server_name_value);
            mBindButton = (TextView) v.findViewById(R.id.bind);
            // The two form rows, the title buttons and the bind button all go to onClick, which
            // switches on the view id.
            v.findViewById(R.id.bind_name).setOnClickListener(this);
            v.findViewById(R.id.bind_server_name).setOnClickListener(this);
            v.findViewById(R.id.titleRight).setOnClickListener(this);
            v.findViewById(R.id.title_back).setOnClickListener(this);
            mBindButton.setOnClickListener(this);
            v.findViewById(R.id.title_back).setVisibility(View.VISIBLE);
            if (mBind) {
                titleText.setText(R.string.player_bind_title);
            } else {
                titleText.setText(R.string.player_query_title);
            }
            // Text shown when the history list is empty.
            mNothing.setText(R.string.player_query_history_nothing);
            refresh();
        }

        @Override
        protected List<POBind> loadData() {
            // Reads every saved lookup ordered by the updatetime column that savePlayer stamps, so
            // re-queried players move in the order.
            return new DbHelper<POBind>().queryForAllOrderby(POBind.class, "updatetime", false);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Standard holder pattern: a new row is inflated only when no recycled view is given,
            // and its holder is kept in the tag.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.list_item_bind, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            POBind item = getItem(position);

            // Icons load only when the base class has an image fetcher; without one the row keeps
            // whatever image the recycled view had.
            if (mImageFetcher != null) {
                mImageFetcher.loadImage(item.icon, holder.icon);
            }

            holder.title.setText(item.playerName);
            // The view named zdl shows the player's level, and the score goes into the rate view
            // through a format string.
            holder.zdl.setText(item.level + "");
            holder.rate.setText(getString(R.string.player_bind_zdl, item.zdl));

            // In edit mode the level view gets a checked or unchecked box on its right; outside
            // edit mode the drawable is cleared, because recycled rows would otherwise keep a box.
            if (mEditMode) {
                if (item.checked) {
                    holder.zdl.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.cb_select_pressed, 0);
                } else {
                    holder.zdl.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.cb_select_unpressed, 0);
                }
            } else {
                holder.zdl.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            return convertView;
        }

        @Override
        public void onItemClick(int position, POBind item) {
            // Tapping a history row repeats the lookup with the names stored for that row.
            bindPlayer(item.playerName, item.serverName);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloads on resume so rows saved while another screen was open appear.
            refresh();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bind_name:
                    // The dialog starts with the current name and puts the cursor at its end for
                    // editing.
                    final EditText input = new EditText(getActivity());
                    input.setText(mBindName.getText());
                    Selection.setSelection(input.getText(), input.getText().length());
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.player_bind_name)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(input)
                            .setPositiveButton(R.string.dialog_yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String name = input.getText().toString();
                                            // An empty entry leaves the previous name, so
                                            // confirming a blank dialog does nothing.
                                            if (!StringUtils.isEmpty(name)) {
                                                mBindName.setText(name);
                                            }
                                        }
                                    }).setNegativeButton(R.string.dialog_no, null).show();
                    break;

                case R.id.bind_server_name:

                    // No item is preselected (-1); the chosen index is mapped back to the same
                    // string array to get its label.
                    new AlertDialog.Builder(getActivity()).setSingleChoiceItems(R.array.lol_server, -1,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which != -1) {
                                        String key = getResources().getStringArray(
                                                R.array.lol_server)[which];
                                        mBindServer.setText(key);
                                    }
                                    dialog.dismiss();
                                }
                            }).show();
                    break;

                case R.id.bind:
                    String playerName = mBindName.getText().toString().trim();
                    String serverName = mBindServer.getText().toString().trim();
                    // Keeps only the text before the first space, e.g. "Server1 East" becomes
                    // "Server1"; an empty label splits to "" and fails the check below.
                    serverName = serverName.split(" ")[0];
                    if (!StringUtils.isEmpty(playerName) && !StringUtils.isEmpty(serverName)) {
                        bindPlayer(playerName, serverName);
                    } else {
                        // Shown when either field is empty after trimming; no request is sent.
                        ToastUtils.showToast(R.string.player_bind_check_faild);
                    }
                    break;

                case R.id.title_back:
                    finish();
                    break;

                default:
                    // Ids not handled here, such as titleRight, go to the base class.
                    super.onClick(v);
                    break;
            }
        }

        private void bindPlayer(final String playerName, final String serverName) {
            // Nothing is sent when the fragment is detached or its activity is closing, because
            // the callbacks below use the activity.
            if (getActivity() != null && !getActivity().isFinishing()) {
                // Both names are encoded before going into the query string.
                final String url = String
                        .format("http://lolbox.duowan.com/phone/apiMobile.php?action=getPlayersInfo&serverName=%s&playerName&target=%s",
                                StringUtils.encode(serverName), StringUtils.encode(playerName));
                // These two steps are undone by proccessFinished, which every ending path calls
                // except the hand-off to validPlayer.
                mBindButton.setEnabled(false);
                showProgress("", getString(R.string.player_query_progress));
                // Every lookup goes through the app's one request queue.
                RequestQueue requestQueue = LOLApplication.getVolley();
                JsonObjectRequest json = new JsonObjectRequest(Method.GET, url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject json) {
                                // The reply is keyed by the player name as it was sent; a missing
                                // key means the player was not found.
                                if (json != null) {
                                    JSONObject res = json.optJSONObject(playerName);
                                    if (res != null) {
                                        // The names are stored as the bound player before the
                                        // record is saved, even if savePlayer then finds no usable
                                        // data.
                                        PreferenceUtils.put("bind_player_name", playerName);
                                        PreferenceUtils.put("bind_server_name", serverName);
                                        // Returns null when the reply lacks its "zdl" or "global"
                                        // part, which sends bind mode down the navigation branch
                                        // instead.
                                        POBind result = savePlayer(res);
                                        if (mBind && result != null) {
                                            // Returning here skips proccessFinished so the
                                            // progress dialog stays open for the verification
                                            // countdown.
                                            validPlayer(url, result);
                                            return;
                                        } else if (getActivity() != null) {
                                            // The "to" extra chooses the next screen. Without a
                                            // match the result code 1 is set and this screen
                                            // closes. Once the screen is left, the answer is only
                                            // kept.
                                            String to = getActivity().getIntent().getStringExtra("to");
                                            if("FightingActivity".equals(to)){
                                               startActivity(FightingActivity.class);
                                            }else if("DuowanWebActivity".equals(to)){
                                                Intent intent=new Intent(getActivity(),DuowanWebActivity.class);
                                                // When the category is neither value the web screen
                                                // gets an empty url.
                                                String path="";
                                                String playerNameStr=StringUtils.encode(playerName);
                                                String serverNameStr=StringUtils.encode(serverName);
                                                String category = getActivity().getIntent().getStringExtra("category");
                                                if("playerDetail".equals(category)){
                                                    path=String.format("http://lolbox.duowan.com/phone/playerDetail.php?playerName=%s&sn=%s&target=%s&timestamp="+System.currentTimeMillis()+"&from=search&sk=523987%%4011T",playerNameStr,serverNameStr,playerNameStr);
                                                }else if("matchList".equals(category)){
                                                    path=String.format("http://lolbox.duowan.com/phone/matchList.php?serverName=%s&playerName=%s&hero=&timestamp="+System.currentTimeMillis(),serverNameStr,playerNameStr);
                                                }
                                                intent.putExtra("url",path);
                                                intent.putExtra("allowBack",true);
                                                intent.putExtra("mobile", false);
                                                // The caller's extras are added last, so any of them
                                                // with the same keys replace the three set above.
                                                intent.putExtras(getActivity().getIntent().getExtras());
                                                startActivity(intent);
                                            }else{
                                                // Lets the calling screen see through result code 1
                                                // that a player was found.
                                                getActivity().setResult(1);
                                                finish();
                                            }
                                        }
                                    } else {
                                        ToastUtils.showToast(R.string.player_bind_faild);
                                    }
                                } else {
                                    ToastUtils.showToast(R.string.player_bind_faild);
                                }
                                // Re-enables the button and hides the progress dialog after a
                                // not-found reply, a navigation or a null body.
                                proccessFinished();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network or parse failures end the flow the same way as a
                                // not-found reply.
                                ToastUtils.showToast(R.string.player_bind_faild);
                                proccessFinished();
                            }
                        });
                requestQueue.add(json);
            }
        }

        /**
         * Turns the open progress dialog into a 120-second countdown with a confirm button that
         * re-fetches the same URL and compares the profile icon with the one just saved.
         */
        final void validPlayer(final String url, final POBind result) {
            // Needs the progress dialog that bindPlayer opened; without it or a live activity the
            // method does nothing, and the button and dialog stay as bindPlayer left them.
            if (mProgressDialog != null && getActivity() != null
                    && !getActivity().isFinishing() && result != null) {
                mProgressDialog.setTitle(R.string.player_bind_title);
                // Ticks every second for 120 000 ms; onFinish ends the flow if the user has not
                // confirmed.
                final CountDownTimer cdt = new CountDownTimer(120 * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Shows the seconds left, e.g. 119 500 ms left gives 119.
                        mProgressDialog.setMessage(getString(R.string.player_bind_progress,
                                (int) millisUntilFinished / 1000));
                        // The confirm button is set again on each tick with the same action.
                        mProgressDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                                getString(R.string.player_bind_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Stops the countdown so onFinish cannot show the timeout
                                        // message after the user confirmed.
                                        cancel();
                                        RequestQueue requestQueue = LOLApplication.getVolley();
                                        JsonObjectRequest json = new JsonObjectRequest(Method.GET,
                                                url, null, new Response.Listener<JSONObject>() {
                                                    @Override
                                                    public void onResponse(JSONObject json) {
                                                        if (json != null) {
                                                            // Looked up by the name from the saved record, which
                                                            // came from the server's own "pn" field.
                                                            JSONObject res = json.optJSONObject(result.playerName);
                                                            if (res != null) {
                                                                JSONObject global = res.optJSONObject("global");
                                                                if (global != null) {
                                                                    // Built the same way as in savePlayer so the two
                                                                    // icon URLs compare directly.
                                                                    String newIcon = "http://img.lolbox.duowan.com/profileIcon/profileIcon"
                                                                            + global.optString("icon")
                                                                            + ".jpg";
                                                                    // A changed profile icon confirms the binding
                                                                    if (!newIcon
                                                                            .equals(result.icon)) {
                                                                        // Only the preference is set; the stored record
                                                                        // keeps the old icon. An unchanged icon ends the
                                                                        // flow with no message.
                                                                        PreferenceUtils.put("bind_player_valid",true);
                                                                        ToastUtils.showToast(R.string.player_bind_success);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // Runs for every reply, found or not, closing the
                                                        // dialog after one confirmation attempt.
                                                        proccessFinished();
                                                    }
                                                },
                                                new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(
                                                            VolleyError error) {
                                                        ToastUtils
                                                                .showToast(R.string.player_bind_confirm_faild);
                                                        proccessFinished();
                                                    }
                                                });
                                        requestQueue.add(json);
                                    }
                                });
                    }

                    @Override
                    public void onFinish() {
                        // Timing out closes the dialog and re-enables the button with the timeout
                        // message.
                        proccessFinished();
                        ToastUtils.showToast(R.string.player_bind_time_out);
                    }
                };

                cdt.start();

                // Cancel stops the countdown before closing, so no timeout message follows.
                mProgressDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                        getString(R.string.action_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (cdt != null) {
                                    cdt.cancel();
                                }
                                proccessFinished();
                            }
                        });
            }
        }

        /**
         * Shared ending for lookup and verification; the null check covers calls made before
         * onViewCreated set the button.
         */
        final void proccessFinished() {
            if (mBindButton != null) {
                mBindButton.setEnabled(true);
            }
            hideProgress();
        }

        /**
         * Stores the player described by one reply entry, creating or updating its history row,
         * and returns it; it returns null and stores nothing unless both "zdl" and "global"
         * objects are present.
         */
        final POBind savePlayer(JSONObject res) {
            JSONObject zdl = res.optJSONObject("zdl");
            JSONObject global = res.optJSONObject("global");
            POBind result = null;
            if (global != null && zdl != null) {
                String playerName = global.optString("pn");
                String serverName = global.optString("sn");
                DbHelper<POBind> db = new DbHelper<POBind>();
                // Matching on both names updates an existing row, so repeated lookups do not add
                // duplicate rows.
                result = db.query(POBind.class, "playerName", playerName, "serverName", serverName);
                if (result == null) {
                    result = new POBind();
                }
                result.playerName = playerName;
                result.serverName = serverName;
                // The level arrives as a string and is converted with the project's helper.
                result.level = ConvertToUtils.toInt(global.optString("level"));
                result.icon = "http://img.lolbox.duowan.com/profileIcon/profileIcon"
                        + global.optString("icon") + ".jpg";
                // Also kept as the bound player's icon, replacing any earlier value.
                PreferenceUtils.put("bind_player_icon", result.icon);
                // A missing "totalScore" gives 0, the optInt default.
                result.zdl = zdl.optInt("totalScore");
                result.updatetime = System.currentTimeMillis();
                // A positive id means the row came from the query above; a new object is inserted
                // instead.
                if (result._id > 0) {
                    db.update(result);
                } else {
                    db.create(result);
                }
            }
            return result;
        }

        /**
         * Caches the four row views so getView looks them up only once per inflated row.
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
