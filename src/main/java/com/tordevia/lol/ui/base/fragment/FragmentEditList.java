/*
 * A list fragment that a title-bar button switches in and out of edit mode. In edit mode, item
 * taps toggle each item's checked flag instead of opening it, and a bottom bar offers select-all
 * and delete. Deleting asks for confirmation, removes the checked items through DbHelper and
 * refreshes the list. Every selection change re-binds the rows and calls updateDeleteStatus, which
 * enables the delete button only while some item is checked. Subclasses supply the normal tap
 * action through the abstract onItemClick overload.
 */
package com.tordevia.lol.ui.base.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.tordevia.core.db.DbHelper;
import com.tordevia.core.ui.base.fragment.FragmentList;
import com.tordevia.core.utils.ToastUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.po.IEdit;

import java.util.ArrayList;

/**
 * 可编辑、可多选删除的列表
 */
public abstract class FragmentEditList<T extends IEdit> extends FragmentList<T> implements View.OnClickListener , AdapterView.OnItemClickListener {

    /**
     * False by default; it decides whether a tap selects an item or opens it.
     */
    protected boolean mEditMode;
    protected View mEditView;
    protected View mDeleteView;
    
    @Override
    public void onViewCreated(View  v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // bottom_edit, select_delete and select_all are used without null checks, so the layout
        // must contain them; the title views are optional.
        mEditView = v.findViewById(R.id.bottom_edit);
        mDeleteView = v.findViewById( R.id.select_delete );
        v.findViewById( R.id.select_all ).setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
        mListView.setOnItemClickListener(this);

        View view =  v.findViewById(R.id.titleRight);
        if ( view != null ){
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
        }
        
        view =  v.findViewById(R.id.titleRightIcon);
        if ( view != null ){
            ((ImageView)view).setImageResource(R.drawable.ic_topbar_delete);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch( v.getId() ){
            case R.id.titleRight:
                mEditMode = !mEditMode;
                mEditView.setVisibility( mEditMode ? View.VISIBLE : View.GONE);
                // Rows are re-bound after the mode flips so they reflect the new mode.
                notifyDataSetChanged();
                updateDeleteStatus();
                break;
            case R.id.select_all:
                if ( mObjects != null ){
                    // isSelectAll becomes true if any item is unchecked; with three items and one
                    // unchecked, all become checked, and with all checked, all become unchecked.
                    // On an empty list nothing changes.
                    boolean isSelectAll = false;
                    for ( T po : mObjects){
                        if ( !po.isChecked() ){
                            isSelectAll = true;
                            break;
                        }
                    }
                    
                    for ( T po : mObjects){
                        po.setChecked(isSelectAll);
                    }
                    
                    notifyDataSetChanged();
                    updateDeleteStatus();
                }
                break;
            case R.id.select_delete:
                // The checked items are collected here; deleteItems does nothing when none are
                // checked.
                final ArrayList<T> items = new ArrayList<T>();
                for ( T po : mObjects ){
                    if ( po.isChecked() )
                        items.add( po );
                }
                deleteItems(items);
                break;
        }
    }
    
    protected void deleteItems(final ArrayList<T> items){
        // Nothing is removed until the positive button is pressed; on success the list is
        // refreshed.
        if ( items != null && items.size() > 0 ){
            new AlertDialog.Builder( getActivity() )
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.dialog_delete)
            .setMessage(R.string.dialog_delete_confirm)
            .setPositiveButton( R.string.dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    DbHelper<T> db = new DbHelper<T>();
                    // A count above zero means at least one row was removed.
                    if ( db.remove( items ) > 0 ){
                        ToastUtils.showToast( R.string.delete_successed );
                        refresh();
                    }else
                        ToastUtils.showToast( R.string.delete_failded );
                }
            }).setNegativeButton(R.string.dialog_no, null).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final T po = getItem(position);
        // In edit mode a tap only toggles the item; otherwise it goes to the subclass overload.
        if ( mEditMode ){
            po.setChecked( !po.isChecked() );
            notifyDataSetChanged();
            updateDeleteStatus();
        }else
            onItemClick( position, po);
    }

    /**
     * Enables delete only while at least one item is checked; an empty list leaves it disabled.
     */
    private void updateDeleteStatus(){
        boolean hasChecked = false;
        for ( T _po : mObjects ){
            if ( _po.isChecked() ){
                hasChecked = true;
                break;
            }
        }
        
        if ( hasChecked )
            mDeleteView.setEnabled( true );
        else
            mDeleteView.setEnabled( false );
    }
    
    /**
     * Called only for taps outside edit mode, with the tapped position and its item.
     */
    public abstract void onItemClick( int position, T po );
}
