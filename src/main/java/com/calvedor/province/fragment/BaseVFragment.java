/*
 * Same behavior as BaseFragment, but for hosts that use the framework android.app.Fragment rather
 * than the support-library one. It stores the attaching Context and device id, lazily builds one
 * loading dialog from that Context, and forwards pause, resume and visibility-hint changes to
 * VdsAgent. onAttach must precede showLoading, since the dialog needs the stored Context.
 */
package com.calvedor.province.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.calvedor.province.R;
import com.calvedor.province.tool.Utils;

@Instrumented
public class BaseVFragment extends Fragment {

    public Context activity;
    public String deviceId;
    Dialog dialog;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.activity = activity;
        deviceId = Utils.getDeviceId(getActivity());
    }

    public void showLoading() {
        if(dialog == null){
            dialog = new Dialog(activity, R.style.Translucent_NoTitle);
            dialog.setContentView(R.layout.tip_dialog);
        }
        if(!dialog.isShowing()) {
            // dialog is a non-null Dialog here, so this branch is skipped and the dialog is always
            // shown via VdsAgent.showDialog.
            if (!(dialog instanceof Dialog)) {
                dialog.show();
            } else {
                VdsAgent.showDialog(dialog);
            }
        }
    }


    public void hideLoading(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
