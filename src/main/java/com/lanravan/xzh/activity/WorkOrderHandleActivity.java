/*
 * Lists the pending work orders for the logged-in user's token and lets the user act on each row.
 * Some row buttons post a status code straight to the server, the transfer button opens another
 * screen, and two buttons open a dialog that takes a message plus picked photos. Picked photos are
 * copied into a per-request cache folder, rewritten upright and given thumbnails; on submit that
 * folder is zipped and sent with the message as a multipart post. initFile must run before photos
 * are picked or uploaded, since it sets imageFolder and compressionPath. Successful actions reload
 * the list, and a String "refresh" event on EventBus also reloads it.
 */
package com.lanravan.xzh.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.GridImageAdapter;
import com.lanravan.xzh.adapter.WorkOrderListAdapter;
import com.lanravan.xzh.bean.MessageEvent;
import com.lanravan.xzh.bean.RspWorkOrderList;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.utils.DateUtil;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWImageUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.utils.Bimp;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.FileUtils;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.view.FullyGridLayoutManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter's child-click callback lands in onItemChildClick, which routes each row button by
 * view id.
 */
public class WorkOrderHandleActivity extends AppCompatActivity implements BGAOnItemChildClickListener {
    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.lv_list)
    ListView mLvList;
    /**
     * Created in onCreate but attached to the ListView only once a reply with at least one order
     * arrives.
     */
    private WorkOrderListAdapter mAdapter;
    private String mToken;
    private int mZhuanJiaoRequestid;
    private GridImageAdapter adapter;
    /**
     * Paths of photos chosen in the currently open dialog. showDialog2 clears it, each picker
     * result appends to it, and the upload attaches the zip only when it is non-empty.
     */
    private List<String> selectList = new ArrayList<>();
    /**
     * The request id as a string. It names the per-request image folder and prefixes the zip file
     * name.
     */
    private String mSupportprojectid;
    private File loanFolder;
    private File projectFolder;
    private String compressionPath;
    private File imageFolder;


    /**
     * One listener instance is shared by every GridImageAdapter that showDialog2 creates.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // The limit applies to a single picker launch. Results are appended to selectList, so
            // launching the picker again adds to the photos already chosen.
            int mMaxPicNum = 9;//最多选取几张照片
            int mode = 1;//模式

            boolean isShow = true;
            boolean isPreview = true;
            boolean isCrop = false;

            ImageSelectorActivity.start(WorkOrderHandleActivity.this, mMaxPicNum, mode, isShow, isPreview, isCrop);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_order_handle);
        // ButterKnife.bind must run before mTvTitle is used. The EventBus registration here is
        // what lets onRefresh receive events; onDestroy undoes it.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        mTvTitle.setText("工单处理");
        mAdapter = new WorkOrderListAdapter(this);
        mAdapter.setOnItemChildClickListener(this);
        // The token is read once here, and every request in this activity reuses it.
        mToken = SGWConnectionManager.getLoginInfo().getToken();
        initList();
    }

    private void initList() {
        mAdapter.setData(null);

        HttpParams params = new HttpParams();
        params.put("token", mToken);
        params.put("INTERFACE_NAME", "GetSpecialService4Do");
        OkGo.get("http://workorder.example:7788/xzhweb/XZH2Controller/getApiInformation").params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Rows are shown only when parsing gives a non-null result, RETURN_FLAG is "0" and
                // the list is non-empty. Any other flag or a null parse shows nothing.
                RspWorkOrderList info = Convert.fromJson(s, RspWorkOrderList.class);
                if (info != null) {
                    if (info.getRETURN_FLAG().equals("0")) {
                        if (info.getList().size() > 0) {
                            mAdapter.setData(info.getList());
                            mLvList.setAdapter(mAdapter);
                        } else {
                            // With an empty list, a short message is shown and the adapter is not
                            // attached.
                            com.lanravan.xzh.utils.T.showShort(getApplication(), "暂无工单！");
                        }
                    }
                }
            }
        });
    }

    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        // The id is read once, before the switch, so every branch acts on the order in the tapped
        // row.
        final int requestid = mAdapter.getItem(position).getREQUESTID();
        // Start (4) and accept (1) post their code at once with no dialog. Complete (5) and reject
        // (3) go through showDialog2, which requires a message first.
        switch (childView.getId()) {
            case R.id.rl_kaishi:
                setDealServiceResult(4, requestid);
                break;
            case R.id.rl_wancheng:
                showDialog2(requestid, 5);
                break;
            case R.id.rl_jujue://拒绝原因
                showDialog2(requestid, 3);
                break;
            case R.id.rl_shouli:
                setDealServiceResult(1, requestid);
                break;
            case R.id.rl_zhuanjiao:
                mZhuanJiaoRequestid = mAdapter.getItem(position).getREQUESTID();
                Intent intent = new Intent(getApplication(), ZhuanJiaoActivity.class);
                intent.putExtra("requestid", mZhuanJiaoRequestid);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the previous selection and sets mSupportprojectid before initFile, so photos picked
     * in this dialog land in this request's folder. resultid 3 gets the reject title; any other
     * value gets the result title.
     */
    private void showDialog2(final int requestid, final int resultid) {
        selectList.clear();
        mSupportprojectid = "" + requestid;
        initFile();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_refuse_success, null);
        Button btnSure = (Button) view.findViewById(R.id.bt_sure);
        Button btnExit = (Button) view.findViewById(R.id.bt_exit);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        if (resultid == 3) {
            tvTitle.setText("拒绝原因");
        } else {
            tvTitle.setText("填写处理结果");
        }


        final EditText etMsg = (EditText) view.findViewById(R.id.et_msg);
        RecyclerView rv2 = (RecyclerView) view.findViewById(R.id.recycler);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(WorkOrderHandleActivity.this, 4, GridLayoutManager.VERTICAL, false);
        rv2.setLayoutManager(manager);
        // A fresh grid adapter replaces the field each time, so picker results update the grid of
        // the dialog opened most recently.
        adapter = new GridImageAdapter(WorkOrderHandleActivity.this, onAddPicClickListener);
        adapter.setList(selectList);
        rv2.setAdapter(adapter);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = etMsg.getText().toString();
                // Only an empty message is rejected. A message of spaces passes through to the
                // upload.
                if (msg == null || "".equals(msg)) {
                    com.lanravan.xzh.utils.T.showShort(getApplicationContext(), "原因不能为空");
                } else {
                    //上传,status传3表示拒绝，5表示完成
                    //需要图片做一个压缩包，然后设置进来，进行  EventBus.getDefault().post(new MessageEvent("refreshTask"));
                    uploadPicAndInfo(requestid, msg, resultid);
                }
            }
        });
        builder.setView(view);
        alertDialog = builder.show();
        // Touching outside does not close the dialog. It closes through the exit button, a
        // successful upload or onDestroy.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    Dialog alertDialog;

    private ProgressDialog mDialog;

    /**
     * Only calls execute with the given params. The upload call passes none.
     */
    public <Param, Progress, Result, T extends SafeAsyncTask<Param, Progress, Result>> void addAsyncTask(T task, Param... params) {

        task.execute(params);
    }

    private void uploadPicAndInfo(final int requestid, final String msg, final int resultid) {
        // Stays visible until onSuccess or onException dismisses it.
        mDialog = ProgressDialog.show(this, null, "正在上传中，请稍等...");
        addAsyncTask(new SafeAsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) throws Exception {
                // Clears files matching the "_compress.jpg" suffix from imageFolder, then zips the
                // whole folder into compressionPath.
                FileUtils.deleteCompressFile(imageFolder.getAbsolutePath(), "_compress.jpg");
                int iReturn = FileUtils.zip(compressionPath, new File[]{imageFolder});

                MultipartEntity mpEntity = new MultipartEntity();
                mpEntity.addPart("token", new StringBody(mToken));
                mpEntity.addPart("REQUESTID", new StringBody(""+requestid));
                mpEntity.addPart("HANDLERESULT", new StringBody(""+resultid));
                // Only DEALINFO is given an explicit UTF-8 charset, since the typed message may
                // contain non-ASCII text. The other parts are built without one.
                mpEntity.addPart("DEALINFO", new StringBody(msg, Charset.forName("UTF-8")));
                // The zip is always created, but it is attached only when photos were picked.
                // Otherwise the post carries only the text fields.
                if (selectList.size() > 0)
                    mpEntity.addPart("data", new FileBody(new File(compressionPath)));
                LogUtils.e("WorkOrderHandleActivity111",compressionPath);
                mpEntity.addPart("INTERFACE_NAME", new StringBody("SetDealServiceResult"));
                String result = SGWHTTPUtil.postMultiPart("http://workorder.example:7788/xzhweb/XZH2Controller/postApiInformation", mpEntity);
                LogUtils.e("WorkOrderHandleActivity11",result);

                return result;
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                mDialog.dismiss();
                Map<?, ?> map = SGWJSONUtil.json2Obj(t, Map.class);
                LogUtils.e("WorkOrderHandleActivity",t);
                // On failure (null map or a flag other than "0") the dialog stays open so the user
                // can try again. On success the whole projectFolder is deleted, including every
                // request's image folder under it, and the list is reloaded.
                if (map != null && map.get("RETURN_FLAG").equals("0")) {
                    com.lanravan.xzh.utils.T.showShort(getApplicationContext(), "上传成功！");
                    FileUtils.deleteFile(projectFolder);
                    EventBus.getDefault().post(new MessageEvent("refreshTask"));
                    alertDialog.dismiss();
                    initList();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.pic_upload_fail, Toast.LENGTH_SHORT).show();
                }
                // The zip file is removed whether or not the server accepted it.
                FileUtils.deleteFile(new File(compressionPath));
            }

            @Override
            protected void onException(Exception e) {
                mDialog.dismiss();
                // Only network errors get the failure message and zip deletion. Any other
                // exception goes to the superclass handler, and the zip is left in place.
                if ((e instanceof SGWWebException) && SGWWebException.Error.NETWORK_ERROR == ((SGWWebException) e).getErrorType()) {
                    Toast.makeText(getApplicationContext(), R.string.pic_upload_fail, Toast.LENGTH_SHORT).show();
                    FileUtils.deleteFile(new File(compressionPath));
                } else {
                    super.onException(e);
                }
            }
        });
    }

    /**
     * Builds the layout cache/loan/2/<requestid>/ for images and
     * cache/loan/<requestid><DateUtil.getNow()>.zip for the archive. For request 17, images go to
     * loan/2/17 and the zip name starts with loan/17. mkdirs is called only when a folder is
     * missing.
     */
    private void initFile() {
        loanFolder = new File(getExternalCacheDir() + File.separator + "loan");
        if (!loanFolder.exists()) {
            loanFolder.mkdirs();
        }

        projectFolder = new File(loanFolder.getAbsolutePath() + File.separator + "2");
        if (!projectFolder.exists()) projectFolder.mkdirs();

        imageFolder = new File(projectFolder.getAbsolutePath() + File.separator + mSupportprojectid);
        if (!imageFolder.exists()) imageFolder.mkdirs();

        compressionPath = loanFolder.getAbsolutePath() + File.separator + mSupportprojectid + DateUtil.getNow() + ".zip";
    }

    private File outputImage;
    private Uri imageUri;
    private String filename;
    /**
     * Gains a path for every copied photo across all dialogs; nothing here removes entries.
     */
    public ArrayList<String> newPicPathList = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results with request code 66 are handled; anything else is ignored.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 66:
                    // The original picked paths go into selectList for the grid. Copies of the
                    // same photos are written into imageFolder below, and those copies are what
                    // gets zipped.
                    List<String> selectList1 = (ArrayList<String>) data.getSerializableExtra("outputList");
                    selectList.addAll(selectList1);
                    adapter.setList(selectList);
                    adapter.notifyDataSetChanged();
                    LogUtils.i("111111", "onActivityResult:" + selectList.size());
                    OutputStream oss = null;
                    OutputStream stream = null;
                    for (int i = 0; i < selectList1.size(); i++) {
                        try {
                            // Each copy is named from DateUtil.getNow() plus ".jpg" inside
                            // imageFolder.
                            outputImage = new File(imageFolder, DateUtil.getNow() + ".jpg");
                            filename = outputImage.getAbsolutePath();
                            FileUtils.copy(selectList1.get(i), filename);

                            imageUri = Uri.fromFile(outputImage);
                            newPicPathList.add(filename);
                            // Decodes the copy, rotates it when AddPhotoActivity reports a
                            // non-zero degree, and overwrites the copy as JPEG at quality 100.
                            Bitmap bitmap = SGWImageUtil.getBitmapFromFile(filename, 921600);
                            int degree = AddPhotoActivity.getBitmapDegree(filename);
                            if (degree != 0) {
                                bitmap = AddPhotoActivity.rotateBitmapByDegree(bitmap, degree);
                            }

                            oss = new FileOutputStream(new File(filename));
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, oss);
                            oss.close();
                            bitmap.recycle();


                            //顺带把缩略图也生产下
                            Bitmap bitmapthumb = SGWImageUtil.getBitmapFromFile(filename, 22500, 5);
                            // A smaller decode is written to the path from Bimp.getComPressPath. A
                            // resized bitmap is then added to the shared Bimp.tempSelectBitmap
                            // list.
                            String compPath = Bimp.getComPressPath(filename);
                            File thumbFile = new File(compPath);
                            thumbFile.createNewFile();
                            stream = new FileOutputStream(thumbFile);
                            bitmapthumb.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            Bitmap bm = Bimp.revitionImageSize(bitmapthumb);
                            Bimp.tempSelectBitmap.add(bm);

                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        } finally {
                            try {
                                if (oss != null) {
                                    oss.close();
                                }
                                if (stream != null) {
                                    stream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // Reached only when the copy and both encodes succeed. "2" matches the
                        // projectFolder name used in initFile.
                        SGWChatDB.savePhotoInfo(
                                "2", filename, outputImage.getName(),
                                DateUtil.long2DateStr(DateUtil.getNow()));

                    }
                    break;
            }
        }
    }

    /**
     * i is sent as HANDLERESULT with a GET request. A "0" flag shows a confirmation and reloads
     * the list. Other flags are silent, and malformed JSON is only logged.
     */
    private void setDealServiceResult(int i, int requestid) {
        HttpParams params = new HttpParams();
        params.put("token", mToken);
        params.put("REQUESTID", requestid);
        params.put("HANDLERESULT", i);
        params.put("INTERFACE_NAME", "SetDealServiceResult");
        OkGo.get("http://workorder.example:7788/xzhweb/XZH2Controller/getApiInformation").params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("RETURN_FLAG").equals("0")) {
                        com.lanravan.xzh.utils.T.showShort(getApplication(), "提交成功");
                        initList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * EventBus delivers by event type, so only String events reach this method, and of those only
     * "refresh" reloads. The MessageEvent posted after an upload is a different type.
     */
    @Subscribe
    public void onRefresh(String string) {
        if (string.equals("refresh")) {
            initList();
        }
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before the activity is destroyed. EventBus is unregistered
        // last.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
