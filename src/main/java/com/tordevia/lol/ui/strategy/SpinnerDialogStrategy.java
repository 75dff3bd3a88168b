/*
 * Holds a top-aligned, full-width dialog with two radio groups, one for the strategy source and
 * one for its type. The groups start from the saved preferences. The owner reads the choices back,
 * compares them to the stored values and can save them. The owner must call setOnClickListener
 * before the first show, because onCreate copies that listener onto the OK and cancel buttons. The
 * getters need onCreate to have run, since the radio groups are only looked up there.
 */
package com.tordevia.lol.ui.strategy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tordevia.lol.R;
import com.tordevia.lol.preference.PreferenceKeys;
import com.tordevia.lol.preference.PreferenceUtils;

public class SpinnerDialogStrategy extends Dialog {

    private RadioGroup mFilterFrom;
    private RadioGroup mFilterType;
    
    /**
     * Copied onto both buttons in onCreate. A listener set later does not reach buttons that were
     * already bound.
     */
    private View.OnClickListener mOnClickListener = null;
    
    public SpinnerDialogStrategy(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diloag_filter_strategy);
        
        mFilterFrom = (RadioGroup) findViewById(R.id.filter_from);
        mFilterType = (RadioGroup) findViewById(R.id.filter_type);
        findViewById(R.id.btn_ok).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_cancel).setOnClickListener(mOnClickListener);
        
        // choose if dialog can be dismissed when touch outside the dialog
        setCanceledOnTouchOutside(true);
        // The layout is applied after setContentView, so the dialog spans the screen width and
        // sits at the top under the title bar.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.TOP);
        
        // Preselects the radios from preferences each time the dialog is created, so the first
        // comparison in hasChanged starts from the stored state.
        initChecked();
    }
    
    private void initChecked() {
        // A stored value that matches none of the cases leaves that group unchecked. The getters
        // then fall back to their defaults.
        switch (PreferenceUtils.getInt("strategy_from", PreferenceKeys.FROM_VALUE_DUOWAN)) {
        case PreferenceKeys.FROM_VALUE_DUOWAN:
            setChecked(R.id.filter_radiobutton_from_duowan);
            break;
        case PreferenceKeys.FROM_VALUE_178:
            setChecked(R.id.filter_radiobutton_from_178);
            break;
        case PreferenceKeys.FROM_VALUE_PCGAMES:
            setChecked(R.id.filter_radiobutton_from_pcgames);
            break;
        }
        
        switch (PreferenceUtils.getInt("strategy_type", PreferenceKeys.STRATEGY_TYPE_VALUE_HERO)) {
        case PreferenceKeys.STRATEGY_TYPE_VALUE_HERO:
            setChecked(R.id.filter_radiobutton_type_heros);
            break;
        case PreferenceKeys.STRATEGY_TYPE_VALUE_OTHER:
            setChecked(R.id.filter_radiobutton_type_other);
            break;
        }
    }
    
    private void setChecked(int id) {
        ((RadioButton)findViewById(id)).setChecked(true);
    }
    
    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }
    
    public int getFromChecked() {
        // Defaults to Duowan when no source radio is checked, because getCheckedRadioButtonId then
        // returns -1 and no case matches.
        int result = PreferenceKeys.FROM_VALUE_DUOWAN;
        switch (mFilterFrom.getCheckedRadioButtonId()) {
        case R.id.filter_radiobutton_from_178:
            result = PreferenceKeys.FROM_VALUE_178;
            break;
        case R.id.filter_radiobutton_from_duowan:
            result = PreferenceKeys.FROM_VALUE_DUOWAN;
            break;
        case R.id.filter_radiobutton_from_pcgames:
            result = PreferenceKeys.FROM_VALUE_PCGAMES;
            break;
        }
        
        return result;
    }
    
    public int getTypeChecked() {
        // Defaults to hero when no type radio is checked, matching the fallback used by
        // initChecked and FragmentStrategy.
        int result = PreferenceKeys.STRATEGY_TYPE_VALUE_HERO;
        switch (mFilterType.getCheckedRadioButtonId()) {
        case R.id.filter_radiobutton_type_other:
            result = PreferenceKeys.STRATEGY_TYPE_VALUE_OTHER;
            break;
        case R.id.filter_radiobutton_type_heros:
            result = PreferenceKeys.STRATEGY_TYPE_VALUE_HERO;
            break;
        }
        
        return result;
    }
    
    /**
     * True when either group differs from its stored preference, with the same defaults used on
     * both sides. Reselecting the saved values counts as unchanged.
     */
    public boolean hasChanged() {
        return PreferenceUtils.getInt("strategy_from", PreferenceKeys.FROM_VALUE_DUOWAN) != getFromChecked()
                || PreferenceUtils.getInt("strategy_type", PreferenceKeys.STRATEGY_TYPE_VALUE_HERO) != getTypeChecked();
    }
    
    /**
     * Writes both values every time, even when only one of them changed.
     */
    public void saveChanged() {
        PreferenceUtils.putInt("strategy_from", getFromChecked());
        PreferenceUtils.putInt("strategy_type", getTypeChecked());
    }
}
