/*
 * Lets the user pick a print template and a paper width (58 or 80), and stores both in shared
 * preferences when the user saves. initPrintModel wires the views and restores the saved width
 * from "printModelSize", defaulting to 58. It then starts getPrintModelList, which puts a built-in
 * default entry with id -1 ahead of the server's templates, marks the stored "printModelId"
 * through printModelSelect, and only then attaches the adapter. Taps on list rows move the
 * selected flag through modifySelected, while taps on the two width rows only toggle which check
 * mark is visible. onSelectedSave writes the selected template's id and name, plus the width read
 * back from the check marks, and then closes the screen.
 */
package com.elnora.ydh.agents.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.data.bean.PrintModelItemData;
import com.elnora.ydh.agents.data.bean.PrintModelItemVo;
import com.elnora.ydh.agents.data.bean.base.MResponse;
import com.elnora.ydh.agents.data.event.UpdateStatusBarColorEvent;
import com.elnora.ydh.agents.http.HttpConstants;
import com.elnora.ydh.agents.http.HttpUtil;
import com.elnora.ydh.agents.ui.adapter.BaseObjAdapter;
import com.elnora.ydh.agents.ui.view.ListViewForScrollView;
import com.elnora.ydh.agents.utils.simple.CollectionUtils;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 打印模板设置
 */
public class PrintModelSetActivity extends BaseTitleMainActivity {


    /**
     * Clickable rows for the two paper widths; their check marks ivSelected58 and ivSelected80 are
     * the only record of the chosen width until save.
     */
    private View rlPrint58;
    private View rlPrint80;
    private ImageView ivSelected58;
    private ImageView ivSelected80;
    /**
     * The template list gets its adapter only after the template request succeeds, so until then
     * it shows no rows to click.
     */
    private ListViewForScrollView lfsModel;
    /**
     * Its list is the one that modifySelected and toSavePrintModel read and change.
     */
    private PrintModelAdapter printModelAdapter;

    @Override
    protected void initView() {
        super.initView();
        initPrintModel();

    }

    private void initPrintModel() {
        rlPrint58 = findViewById(R.id.rlPrint58);
        rlPrint80 = findViewById(R.id.rlPrint80);
        ivSelected58 = (ImageView) findViewById(R.id.ivSelected58);
        ivSelected80 = (ImageView) findViewById(R.id.ivSelected80);
        lfsModel = (ListViewForScrollView) findViewById(R.id.lfsModel);

        // The list must exist before getPrintModelList runs, because its success callback appends
        // to it.
        printModelAdapter = new PrintModelAdapter();
        listModels = new ArrayList<>();

        lfsModel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Resolves the tapped row to its template, so the selection is moved by id rather
                // than by position.
                PrintModelItemVo modelItemVo = printModelAdapter.getItem(position);

                modifySelected(modelItemVo);
            }
        });

        getPrintModelList();

        // Width saved by an earlier save, with 58 used when nothing is stored yet; any value other
        // than 58 shows the 80 check mark.
        int printModelSize = SharedPrefUtils.getInstance(this).getInt("printModelSize", 58);

        if (printModelSize == 58) {
            ivSelected58.setVisibility(View.VISIBLE);
            ivSelected80.setVisibility(View.GONE);
        } else {
            ivSelected58.setVisibility(View.GONE);
            ivSelected80.setVisibility(View.VISIBLE);
        }

        rlPrint58.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the check marks change here; nothing is written until save, so leaving
                // without saving keeps the stored width.
                if (ivSelected58.getVisibility() == View.GONE) {
                    ivSelected58.setVisibility(View.VISIBLE);
                    ivSelected80.setVisibility(View.GONE);
                }
            }
        });

        rlPrint80.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ivSelected80.getVisibility() == View.GONE) {
                    ivSelected80.setVisibility(View.VISIBLE);
                    ivSelected58.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Backing list for the adapter: the default entry first, then the server's templates in the
     * order returned.
     */
    private ArrayList<PrintModelItemVo> listModels;

    private void getPrintModelList() {
        String url = HttpConstants.getPrintModeList("1", "1");

        HttpUtil.getInstance().get(url, null, 1, PrintModelItemData.class, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(MResponse mResponse, int requestCode) {
                PrintModelItemData datas = (PrintModelItemData) mResponse;
                // A null or empty server list still leaves the default entry, so after a
                // successful response the list has at least one row.
                ArrayList<PrintModelItemVo> modelItemVos = (ArrayList<PrintModelItemVo>) datas.data;

                PrintModelItemVo itemVo = new PrintModelItemVo();
                itemVo.setName("默认模板(系统)");
                itemVo.setId(-1L);
                // Inserted at index 0 so that printModelSelect can fall back to vos.get(0) as the
                // default.
                listModels.add(0, itemVo);

                if (!CollectionUtils.isNullOrEmpty(modelItemVos)) {
                    listModels.addAll(modelItemVos);
                }

                // The selection is applied before the adapter is set, so the first draw already
                // shows the check on the stored template.
                printModelSelect(listModels);

                printModelAdapter.setListData(listModels);
                lfsModel.setAdapter(printModelAdapter);
            }

            @Override
            public void onFailed(int requestCode) {
            }
        });
    }

    /**
     * Marks every entry whose id equals the stored "printModelId" (default -1, the built-in
     * entry). When no entry matches, for example a stored id of 57 that the server no longer
     * returns, the id and name preferences are reset to the default and the first entry is marked
     * instead.
     */
    public void printModelSelect(ArrayList<PrintModelItemVo> vos) {
        Long printId = SharedPrefUtils.getInstance(this).getLong("printModelId", -1L);
        if (printId == null) {
            vos.get(0).setSelected(true);
        } else {
            boolean isExist = false;
            for (PrintModelItemVo vo : vos) {
                if (printId.equals(vo.getId())) {
                    vo.setSelected(true);
                    isExist = true;
                }
            }

            if (!isExist) {
                SharedPrefUtils.getInstance(this).putLong("printModelId", -1L);
                SharedPrefUtils.getInstance(this).putString("printModelName", "默认模板(系统)");
                vos.get(0).setSelected(true);
            }
        }
    }

    @Override
    protected boolean isSaveEnable() {
        return true;
    }

    @Override
    protected void onSelectedSave() {
        toSavePrintModel();
    }

    private void toSavePrintModel() {
        List<PrintModelItemVo> listDatas = printModelAdapter.getListData();

        if (!CollectionUtils.isNullOrEmpty(listDatas)) {
            for (PrintModelItemVo vo : listDatas) {
                // Only the first selected entry is saved; an empty list leaves the stored template
                // unchanged.
                if (vo.isSelected()) {//记录的是id，不是position
                    SharedPrefUtils.getInstance(this).putLong("printModelId", vo.getId());
                    SharedPrefUtils.getInstance(this).putString("printModelName", vo.getName());
                    break;
                }
            }
        }

        // The visible check mark decides the width: 58 if its mark shows, otherwise 80.
        if (ivSelected58.getVisibility() == View.VISIBLE) {
            SharedPrefUtils.getInstance(this).putInt("printModelSize", 58);
        } else {
            SharedPrefUtils.getInstance(this).putInt("printModelSize", 80);
        }

        finish();
    }

    /**
     * Sets the selected flag on every entry whose id equals vo's id (null matches null) and clears
     * it on all others, then redraws so only entries with the tapped id show a check.
     */
    public void modifySelected(PrintModelItemVo vo) {
        List<PrintModelItemVo> listDatas = printModelAdapter.getListData();

        if (!CollectionUtils.isNullOrEmpty(listDatas)) {
            for (PrintModelItemVo itemVo : listDatas) {
                Long id = vo.getId();
                Long newId = itemVo.getId();
                if (id == null ? newId == null : id.equals(newId)) {
                    itemVo.setSelected(true);
                    continue;
                }

                itemVo.setSelected(false);
            }

            printModelAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected int initLayout() {
        return R.layout.activity_print_model_set;
    }


    /**
     * Shows each template's name, with the check mark visible only when the template is selected,
     * and reuses recycled rows through the ViewHolder stored in the row's tag.
     */
    class PrintModelAdapter extends BaseObjAdapter<PrintModelItemVo> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(PrintModelSetActivity.this.getActivity()).inflate(R.layout.item_print_equipment, null);

                viewHolder.tvEquipment = (TextView) convertView.findViewById(R.id.tvEquipment);
                viewHolder.ivConnected = (ImageView) convertView.findViewById(R.id.ivConnected);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PrintModelItemVo itemVo = getItem(position);
            viewHolder.tvEquipment.setText(itemVo.getName());

            if (itemVo.isSelected()) {
                viewHolder.ivConnected.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivConnected.setVisibility(View.GONE);
            }


            return convertView;
        }
    }

    class ViewHolder {
        TextView tvEquipment;
        ImageView ivConnected;
    }

    /**
     * Reapplies the status bar colour and action bar background when a colour change event is
     * posted; it runs on the main thread, and any exception is printed and swallowed.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateStatusBarColorEvent(UpdateStatusBarColorEvent event) {
        try {
            initStatusBarColor();
            initActionBarBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

      /**
       * Turns on event bus registration so that onUpdateStatusBarColorEvent receives events.
       */
      @Override
        protected boolean isUseEventBus() {
            return true;
        }

}
