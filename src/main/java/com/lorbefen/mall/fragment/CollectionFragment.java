/*
 * Base for collection lists that switch between browsing and edit mode. setEdit stores the new
 * state and calls onEditStateChange only when the state actually changes, while setmEditState
 * writes the flag without that callback. Subclasses report select-all changes through mListener.
 */
package com.lorbefen.mall.fragment;

import android.support.annotation.CallSuper;

public abstract class CollectionFragment extends BaseFragment {

    protected Listener mListener;
    private boolean mEditState = false;

    /**
     * Overrides must call this so the stored flag and the onEditStateChange callback stay in step.
     */
    @CallSuper
    public void setEdit(boolean isEdit) {
        if (mEditState != isEdit) {
            mEditState = isEdit;
            onEditStateChange(mEditState);
        }
    }

    public abstract void changeSelectedAllState();

    public abstract void onEditStateChange(boolean editState);

    public abstract void deleteSelected();

    public abstract boolean isAllSelected();

    public boolean isEditState() {
        return mEditState;
    }

    public boolean ismEditState() {
        return mEditState;
    }

    public void setmEditState(boolean mEditState) {
        this.mEditState = mEditState;
    }

    public Listener getmListener() {
        return mListener;
    }

    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }

    public interface Listener {
        public void onAllSelectedStateChange(boolean isAll);

    }

}
