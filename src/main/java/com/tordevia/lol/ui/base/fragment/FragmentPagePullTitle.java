/*
 * A paged, pull-to-refresh article list whose title bar opens a dropdown menu of choices from
 * string-array resources. The chosen index is stored in preferences under the key from
 * getPreferenceKey. It is read back in the constructor, shown as the title and used to refresh the
 * list when it changes. The title arrow turns while the menu is open. onPaged wraps the abstract
 * onTryPaged so that any exception becomes a stored error message and a null page.
 */
package com.tordevia.lol.ui.base.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tordevia.core.log.Logger;
import com.tordevia.core.ui.base.fragment.FragmentPagePull;
import com.tordevia.core.ui.view.RotateImageView;
import com.tordevia.core.utils.ConvertToUtils;
import com.tordevia.lol.LOLApplication;
import com.tordevia.lol.R;
import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.po.POImage;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.widget.MenuPopupWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class FragmentPagePullTitle extends FragmentPagePull<POArticle> implements View.OnClickListener {
    
    protected View titleMiddle;
    protected TextView titleText;
    protected RotateImageView titleTextSpinner;
    protected View titleRight;
    protected ImageView titleRightIcon;

    protected int mMenuArrayTitle;
    /**
     * -1 means no value array, in which case mMenuValue stays null.
     */
    protected int mMenuArrayValue = -1 ;
    protected String[] mMenuTitle;
    protected String[] mMenuValue;
    /**
     * Index into mMenuTitle, and into mMenuValue when that exists.
     */
    protected int mMenuPosition = 0;
    
    
    protected ArrayList<POImage> mAssetsImageMap;
    

    public FragmentPagePullTitle(int menuArrayTitle, int menuArrayValue) {
        super();
        mMenuArrayTitle = menuArrayTitle;
        mMenuArrayValue = menuArrayValue;
        // getPreferenceKey runs inside the constructor, before subclass field initialisers, so it
        // must not depend on subclass instance fields.
        mMenuPosition = PreferenceUtils.getInt(getPreferenceKey(), 0);
    }
    
    protected abstract String getPreferenceKey();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be LOLApplication.
        mAssetsImageMap = ((LOLApplication) getApplicationContext()).getAssetsImage();
        // The resource arrays are resolved here rather than in the constructor, as they need the
        // fragment's resources.
        mMenuTitle =  getResources().getStringArray( mMenuArrayTitle );
        if ( mMenuArrayValue != -1 )
            mMenuValue =  getResources().getStringArray( mMenuArrayValue );
    }
    
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        
        titleMiddle = v.findViewById(R.id.titleBar);
        titleText = (TextView) v.findViewById(R.id.titleText);
        titleTextSpinner = (RotateImageView) v.findViewById(R.id.titleTextSpinner); 
        titleRight = v.findViewById(R.id.titleRight);
        titleRightIcon = (ImageView) v.findViewById(R.id.titleRightIcon); 
        titleMiddle.setOnClickListener(this);
        
        // The stored index is used directly, so it must lie within the title array's bounds.
        titleText.setText( mMenuTitle[mMenuPosition] );
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleBar:
                MenuPopupWindow mPopupWindow = new MenuPopupWindow(getActivity(), mMenuArrayTitle, mMenuPosition, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each menu item's view tag holds its position as text, which is converted
                        // back to an index.
                        mMenuPosition = ConvertToUtils.toInt(v.getTag().toString());
                        // Saved so the next instance restores this choice in its constructor.
                        PreferenceUtils.putInt(getPreferenceKey(), mMenuPosition);
                        titleText.setText(mMenuTitle[mMenuPosition]);
                        refresh();
                    }
                    
                });
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        titleTextSpinner.setDegree(0);
                    }
                });
                mPopupWindow.showAsDropDown(v);
                // The arrow is turned 180 degrees while the menu is open and reset to 0 when the
                // menu closes.
                titleTextSpinner.setDegree(180);
                break;
        }
    }
    
    @Override
    protected List<POArticle> onPaged(int index, int pageSize) {
        // Every exception follows the same path: the message is set to the network error string,
        // the exception is logged, and null is returned in place of a page.
        try {
            return onTryPaged( index, pageSize);
        }catch (IOException e) {
            mErrorMsg = getString( R.string.network_error_web );
            Logger.e(e);
        } catch (JSONException e) {
            mErrorMsg = getString( R.string.network_error_web );
            Logger.e(e);
        }catch (Exception e) {
            mErrorMsg = getString( R.string.network_error_web );
            Logger.e(e);
        }
        return null;
    }
    
    /**
     * 尝试获取分页数据，异常由 onPaged 统一处理
     */
    protected abstract List<POArticle> onTryPaged(int index, int pageSize) throws IOException, JSONException, Exception;
}
