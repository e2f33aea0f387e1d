/*
 * Hosts the mall web page in the inherited Cordova view. The URL is built from the brand id in an
 * integer resource, and a new intent reloads the brand store page. A load error opens
 * OpenMallActivity rather than reloading here, and a finished page load is passed on to an
 * optional listener.
 */
package com.elnora.ydh.hybrid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.ui.activity.OpenMallActivity;

public class OpenMallFragment extends BaseCordovaFragment {

    /**
     * Null until setListener is called; until then onPageFinished does nothing.
     */
    private OnLoadingListener listener;

    private String groupStoreUrl = "https://agent.mall.example/app/groupStore.html";
    private String storeUrl = "https://agent.mall.example/v2/share/openMall/store/";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int brandId = getResources().getInteger(R.integer.brand_dbid);

        // Only "0" selects the group store home page, with the brand id as a query parameter and a
        // page fragment; any other value loads the store path followed by the id, e.g. id 12 gives
        // the store URL ending in "12".
        String settingValue = "2";
        if ("0".equals(settingValue)) {//群管家页面
            loadUrl(groupStoreUrl + "?groupStoreDbid=" + brandId + "#!page=groupHome");
        } else {
            loadUrl(storeUrl + brandId);//品牌设置的品牌
        }
        return appView.getView();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int brandId = getResources().getInteger(R.integer.brand_dbid);
        // The same brand store page as onCreateView loads.
        loadUrl(storeUrl + brandId);
    }

    @Override
    protected void onErrorReload() {
        OpenMallActivity.startOpenMallActivity(getActivity());
    }

    @Override
    protected void onPageFinished() {
        if (listener != null) {
            listener.onLoadingFinish();
        }
    }

    public interface OnLoadingListener {
        void onLoadingFinish();
    }

    public void setListener(OnLoadingListener listener) {
        this.listener = listener;
    }
}
