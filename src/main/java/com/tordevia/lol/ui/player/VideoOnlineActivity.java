package com.tordevia.lol.ui.player;

import com.tordevia.lol.ui.base.WebActivity;

/**
 * Opens a video's page, from the same extras as WebActivity ("url", "name").
 */
public class VideoOnlineActivity extends WebActivity {
}
