/*
 * Shows one support project's details fetched by its id, lets the user re-pick the project type
 * and project name from lists the server supplies, and uploads newly chosen photos together with
 * those two choices. onCreate reads the id from the intent, creates this project's cache folder
 * and requests the details. That response fills the text views and the horizontal image list, then
 * starts the parameter request, whose response builds the type list and turns the saved type and
 * name ids into labels. Picked photos are copied into the folder, turned upright and recompressed,
 * and the commit handler zips the folder and posts it with both ids. mProjecttypeid and
 * mPROJECTNAMEID are shared by the load, picker and commit paths, and a type must be picked before
 * the name picker has a list.
 */
package com.lanravan.xzh.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.qqtheme.framework.picker.OptionPicker;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.GridImageAdapter;
import com.lanravan.xzh.adapter.RecyclerFuchiAdapter;
import com.lanravan.xzh.bean.RspFuchi1;
import com.lanravan.xzh.bean.RspFuchiProject;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.bean.SGWMessage;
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
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class FuchiDetailActivity extends AppCompatActivity {

    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.tv_1)
    TextView mTv1;
    @Bind(R.id.tv_2)
    TextView mTv2;
    @Bind(R.id.tv_3)
    TextView mTv3;
    @Bind(R.id.iv_chat)
    ImageView mIvChat;
    @Bind(R.id.tv_4)
    TextView mTv4;
    @Bind(R.id.ll_fuchi1)
    LinearLayout mLlFuchi1;
    @Bind(R.id.tv_5)
    TextView mTv5;
    @Bind(R.id.ll_fuchi2)
    LinearLayout mLlFuchi2;
    @Bind(R.id.tv_commit)
    TextView mTvCommit;
    @Bind(R.id.rv_horizitol)
    RecyclerView mRecycleView;

    /**
     * Login token, sent with both GET requests and with the upload form.
     */
    private String mToken;
    /**
     * Details response; it stays null until the first request succeeds, and the chat icon does
     * nothing while it is null.
     */
    private RspFuchi1 mFuchi;
    /**
     * Project id from the intent, or 0 when the extra is missing; 0 skips the details request, but
     * the folder and zip are still named with 0.
     */
    private int mSupportprojectid;
    /**
     * Parameter response; the type picker's index is used directly on its type list, so that list
     * and mType must keep the same order.
     */
    private RspFuchiProject mProject;
    private List<String> mType;
    /**
     * Names under the type picked in this screen; it is not filled from the saved ids, so the name
     * picker stays inert until the user picks a type.
     */
    private List<RspFuchiProject.PROJECTTYPEBean.PROJECTNAMEBean> mProjectname;
    private String mMcid;
    private String mLbid;
    /**
     * Type id sent on commit: first taken from the details response, then replaced by each type
     * pick; it must be non-null to commit.
     */
    private String mProjecttypeid;
    /**
     * Name id sent on commit, set from the details and then by the name picker; it must be
     * non-null to commit.
     */
    private String mPROJECTNAMEID;

    private RecyclerView recyclerView;
    private GridImageAdapter adapter;
    /**
     * Paths picked in this session and shown in the grid; it must be non-empty to commit.
     */
    private List<String> selectList = new ArrayList<>();

    /**
     * Opens the image selector from the grid's add-picture callback; the chosen paths are read in
     * onActivityResult.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            int selectMode = 1;
            boolean isShow = true;
            boolean enablePreview = true;
            boolean enableCrop = false;

            ImageSelectorActivity.start(FuchiDetailActivity.this, 50, selectMode, isShow, enablePreview, enableCrop);
        }
    };

    /**
     * Layout example with project id 12: photos go under <external cache>/loan/2/12, and the zip
     * is written to <external cache>/loan/12.zip, outside the folder that gets zipped.
     */
    private File loanFolder;
    private File projectFolder;
    private File imageFolder;
    private String compressionPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuchi_detail);
        ButterKnife.bind(this);

        // This horizontal list shows images the server already holds for the project; its adapter
        // is set once the details arrive.
        mRecycleView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycleView.setLayoutManager(linearLayoutManager);

        // A second, four-column grid holds newly picked photos; it starts with the empty
        // selectList.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new GridImageAdapter(this, onAddPicClickListener);
        adapter.setList(selectList);
        recyclerView.setAdapter(adapter);

        // 0 is the default that marks a missing id.
        mSupportprojectid = getIntent().getIntExtra("SUPPORTPROJECTID", 0);

        mToken = SGWConnectionManager.getLoginInfo().getToken();

        // The folders must exist before onActivityResult copies photos into imageFolder.
        initFile();

        if (mSupportprojectid != 0) {
            HttpParams params = new HttpParams();
            params.put("token", mToken);
            params.put("SUPPORTPROJECTID", mSupportprojectid);
            params.put("INTERFACE_NAME", "GetMySupportDetail");
            // Tagged with this activity so that onDestroy can cancel the request if the screen
            // closes first.
            OkGo.get("http://server.example:7788/xzhweb/XZH2Controller/getApiInformation")
                    .tag(this)
                    .params(params)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {

                            // If fromJson yields null, nothing is shown and getParaInfo never
                            // runs, so the type picker gets no list.
                            mFuchi = Convert.fromJson(s, RspFuchi1.class);

                            if (mFuchi != null) {


                                mTv1.setText(mFuchi.getSUPPERIOD());
                                // The amount is shown with the 万元 (ten-thousand yuan) unit
                                // appended, so 50 becomes "50万元".
                                mTv2.setText(mFuchi.getSUPPORTAMT() + "万元");
                                mTv3.setText(mFuchi.getSUMMBITTERNAME());

                                // The saved ids are stored before getParaInfo runs so that its
                                // response can match them to labels.
                                mProjecttypeid = mFuchi.getPROJECTTYPEID();
                                mPROJECTNAMEID = mFuchi.getPROJECTNAMEID();

                                List<RspFuchi1.IMAGELISTBean> imagelist = mFuchi.getIMAGELIST();
                                List<String> selectList = new ArrayList<String>();
                                for (int i = 0; i < imagelist.size(); i++) {
                                    String image = imagelist.get(i).getSupportImage();
                                    selectList.add(image);
                                }
                                // The horizontal list is given the server's image entries in the
                                // order returned.
                                RecyclerFuchiAdapter fuchiAdapter = new RecyclerFuchiAdapter(mFuchi.getIMAGELIST());
                                mRecycleView.setAdapter(fuchiAdapter);

                                // The parameter request is chained here rather than started in
                                // onCreate, so the saved ids are already set when its response
                                // matches them.
                                getParaInfo();
                            }
                        }
                    });
        } else {
            // Without a project id no request is sent, and the toast reports a server network
            // error.
            com.lanravan.xzh.utils.T.showShort(getApplicationContext(), "服务器网络异常");
        }


    }

    /**
     * Creates the three nested folders if they are absent and derives the zip path; the commit
     * path calls it again after a successful upload to recreate the deleted folders.
     */
    private void initFile() {
        loanFolder = new File(getExternalCacheDir() + File.separator + "loan");
        if (!loanFolder.exists()) {
            loanFolder.mkdirs();
        }

        projectFolder = new File(loanFolder.getAbsolutePath() + File.separator + "2");
        if (!projectFolder.exists()) {
            projectFolder.mkdirs();
        }

        imageFolder = new File(projectFolder.getAbsolutePath() + File.separator + mSupportprojectid);
        if (!imageFolder.exists()) {
            imageFolder.mkdirs();
        }

        compressionPath = loanFolder.getAbsolutePath() + File.separator + mSupportprojectid + ".zip";
    }

    /**
     * State for the photo being processed in onActivityResult; filename and outputImage are read
     * again after the try block for the database record.
     */
    private File outputImage;
    private String filename;
    private Uri imageUri;
    /**
     * Every copied path from this activity's lifetime, kept across repeated selections.
     */
    public ArrayList<String> newPicPathList = new ArrayList<String>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled selections are ignored, and only request code 66 is acted on.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 66:
                    // 图片选择结果回调
                    List<String> selectList = (ArrayList<String>) data.getSerializableExtra("outputList");
                    // New picks are appended, so repeated selections add up both in the grid and
                    // in the commit check.
                    this.selectList.addAll(selectList);
                    adapter.setList(this.selectList);
                    adapter.notifyDataSetChanged();

                    LogUtils.i("111111", "onActivityResult:" + this.selectList.size());

                    //保存照片
                    OutputStream oss = null;
                    OutputStream os = null;
                    Bitmap bm = null;

                    // Each pick is copied into imageFolder under a name built from the current
                    // time, rewritten upright over itself, and then given a smaller compressed
                    // copy; any failure skips that photo's database record.
                    for (int i = 0; i < selectList.size(); i++) {

                        try {
                            outputImage = new File(imageFolder, DateUtil.getNow() + ".jpg");
                            filename = outputImage.getAbsolutePath();
                            FileUtils.copy(selectList.get(i), filename);
                            imageUri = Uri.fromFile(outputImage);
                            newPicPathList.add(filename);

                            // Decodes the copy, applies its recorded rotation and saves it back
                            // over the same file at JPEG quality 100, so the zipped file is
                            // upright.
                            Bitmap image = SGWImageUtil.getBitmapFromFile(filename, 921600);
                            int degree = AddPhotoActivity.getBitmapDegree(filename);
                            if (degree != 0) {
                                image = AddPhotoActivity.rotateBitmapByDegree(image, degree);
                            }
                            oss = new FileOutputStream(new File(filename));
                            image.compress(Bitmap.CompressFormat.JPEG, 100, oss);
                            // Closed at once so the file is complete before it is decoded again
                            // below.
                            oss.close();
                            image.recycle();

                            // A second, smaller decode feeds both the compressed file at
                            // Bimp.getComPressPath and the static Bimp.tempSelectBitmap list.
                            bm = SGWImageUtil.getBitmapFromFile(filename, 22500, 5);
                            String newStr = Bimp.getComPressPath(filename);
                            File file = new File(newStr);
                            file.createNewFile();
                            os = new FileOutputStream(file);
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, os);

                            Bimp.tempSelectBitmap.add(Bimp.revitionImageSize(bm));

                        } catch (Exception e) {
                            e.printStackTrace();
                            // The finally block still closes both streams before continue moves on
                            // to the next photo.
                            continue;
                        } finally {
                            try {
                                if (oss != null) {
                                    oss.close();
                                }
                                if (os != null) {
                                    os.close();
                                }
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }

                        // Saves the copy's path, name and formatted time under type "2"; onDestroy
                        // removes all type "2" records.
                        SGWChatDB.savePhotoInfo("2", filename, outputImage.getName(), DateUtil.long2DateStr(DateUtil.getNow()));

                    }

                    break;
            }
        }
    }


    /**
     * Fetches the types, each with its names (PARATYPE 1), fills mType for the type picker and
     * shows labels for the saved ids; for example, if mProjecttypeid is "3" and the type with LBID
     * "3" has a name with MCID "7" while mPROJECTNAMEID is "7", that type's XMLB and that name's
     * XMMC are shown.
     */
    private void getParaInfo() {
        HttpParams params = new HttpParams();
        params.put("token", mToken);
        params.put("PARATYPE", 1);
        params.put("INTERFACE_NAME", "MMSBusParaInfo");
        OkGo.get("http://server.example:7788/xzhweb/XZH2Controller/getApiInformation")
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        mProject = Convert.fromJson(s, RspFuchiProject.class);
                        // An unparsable response leaves mType as it was, which is null on first
                        // load.
                        if (mProject == null) {
                            return;
                        }

                        // Rebuilt in response order so that a type-picker index maps straight to
                        // getPROJECTTYPE().get(index).
                        mType = new ArrayList<>();
                        List<RspFuchiProject.PROJECTTYPEBean> projecttype = mProject.getPROJECTTYPE();
                        for (int i = 0; i < projecttype.size(); i++) {

                            mType.add(projecttype.get(i).getXMLB());

                            String lbid = projecttype.get(i).getLBID();
                            if (mProjecttypeid!=null&&mProjecttypeid.equals(lbid)){
                                mTv4.setText(projecttype.get(i).getXMLB());

                                List<RspFuchiProject.PROJECTTYPEBean.PROJECTNAMEBean> projectname = projecttype.get(i).getPROJECTNAME();
                                for (int j = 0; j < projectname.size(); j++) {
                                    if (mPROJECTNAMEID!=null&&mPROJECTNAMEID.equals(projectname.get(j).getMCID())){
                                        mTv5.setText(projectname.get(j).getXMMC());
                                    }
                                }
                            }
                        }
                    }
                });
    }


    @OnClick({R.id.back, R.id.ll_fuchi1, R.id.ll_fuchi2, R.id.iv_chat})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ll_fuchi1:
                // mType comes from getParaInfo and is still null until that response arrives.
                OptionPicker picker1 = new OptionPicker(this, mType);
                picker1.setOffset(3);
                picker1.setSelectedIndex(0);
                picker1.setTextSize(14);
                picker1.setDividerRatio(0);
                picker1.setCycleDisable(true);
                picker1.setCycleDisable(true);
                picker1.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        mTv4.setText(item);

                        // Keeps the picked type's names for the name picker and makes its LBID the
                        // type id sent on commit.
                        mProjectname =   mProject.getPROJECTTYPE().get(index).getPROJECTNAME();
                        mLbid = mProject.getPROJECTTYPE().get(index).getLBID();

                        mProjecttypeid = mLbid;
                    }
                });
                picker1.show();
                break;
            case R.id.ll_fuchi2:
                // mProjectname is set only by a type pick, so the name picker cannot open before
                // one.
                if (mProjectname == null) {
                    break;
                }
                // Labels are built in mProjectname's order, so the index the picker returns maps
                // back to the same entry.
                List<String> name = new ArrayList<>();
                for (int i = 0; i < mProjectname.size(); i++) {
                    String xmmc = mProjectname.get(i).getXMMC();
                    name.add(xmmc);
                }
                OptionPicker picker2 = new OptionPicker(this, name);
                picker2.setOffset(3);
                picker2.setSelectedIndex(0);
                picker2.setTextSize(14);
                picker2.setDividerRatio(0);
                picker2.setCycleDisable(true);
                picker2.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        mTv5.setText(item);
                        mMcid = mProjectname.get(index).getMCID();
                        mPROJECTNAMEID = mMcid;
                    }
                });
                picker2.show();
                break;
            case R.id.iv_chat:
                // The details response supplies the submitter's id and name for the chat screen.
                if (mFuchi == null) {
                    break;
                }
                Intent msgIntent = new Intent(FuchiDetailActivity.this, ChattingActivity.class);
                Bundle bundle = new Bundle();
                // The submitter id is passed as both userId and userJid.
                bundle.putString("userId", mFuchi.getSUMMBITTERID());
                bundle.putString("userJid", mFuchi.getSUMMBITTERID());
                bundle.putString("username", mFuchi.getSUMMBITTERNAME());

                bundle.putInt("isFromPolicy", 1);
                bundle.putString("chatType", SGWMessage.ChatType.CHAT.getName());
                msgIntent.putExtras(bundle);
                startActivity(msgIntent);
                break;
        }
    }

    /**
     * Starts the given SafeAsyncTask with the arguments; the commit handler uses it to run the
     * upload.
     */
    public <Param, Progress, Result, T extends SafeAsyncTask<Param, Progress, Result>> void addAsyncTask(
            T task, Param... params) {
        task.execute(params);
    }


    private ProgressDialog mDialog;

    /**
     * Commit needs at least one picked photo and both ids; otherwise it only shows a toast asking
     * the user to choose the conditions.
     */
    @OnClick(R.id.tv_commit)
    public void onClick() {

        if (selectList.size() > 0 && mProjecttypeid != null && mPROJECTNAMEID != null) {
            mDialog = ProgressDialog.show(this, null, "正在上传中，请稍等...");
            addAsyncTask(new SafeAsyncTask<String, Void, String>() {

                @Override
                protected String doInBackground(String... params) throws Exception {
                    // Files named with the _compress.jpg suffix are deleted from the folder first,
                    // so the zip holds the remaining files only.
                    FileUtils.deleteCompressFile(imageFolder.getAbsolutePath(), "_compress.jpg");
                    int result = FileUtils.zip(compressionPath, new File[]{imageFolder});

                    // Multipart form fields: token, userType "2", projectId, the zip as data, and
                    // the two selected ids.
                    MultipartEntity mpEntity = new MultipartEntity();

                    mpEntity.addPart("token", new StringBody(mToken));
                    mpEntity.addPart("userType", new StringBody("2"));
                    mpEntity.addPart("projectId", new StringBody(mSupportprojectid + ""));
                    mpEntity.addPart("data", new FileBody(new File(compressionPath)));

                    mpEntity.addPart("PROJECTTYPEID", new StringBody(mProjecttypeid));
                    mpEntity.addPart("PROJECTNAMEID", new StringBody(mPROJECTNAMEID));


                    // Posts to the upload URL from the chat web URL provider and returns the raw
                    // body for onSuccess.
                    String result1 = SGWHTTPUtil.postMultiPart(SGWChat.getWebUrlProvider().getUploadSupportPicUrl(), mpEntity);

                    return result1;
                }

                @Override
                protected void onSuccess(String result) throws Exception {
                    // On resultCode "0", the project folder is deleted and initFile recreates the
                    // empty folders so later picks start fresh; the three listed error codes each
                    // get their own message, and any other code gets a generic error.
                    mDialog.dismiss();
                    Map map = SGWJSONUtil.json2Obj(result, Map.class);
                    if (map != null) {
                        if ("0".equals(map.get("resultCode"))) {
                            FileUtils.deleteFile(projectFolder);
                            initFile();
                            Toast.makeText(getApplicationContext(), R.string.pic_upload_sucess, Toast.LENGTH_LONG).show();
                        } else if ("1001001".equals(map.get("resultCode"))) {
                            Toast.makeText(getApplicationContext(), R.string.web_rtncode_param_parse_err, Toast.LENGTH_LONG).show();
                        } else if ("1001002".equals(map.get("resultCode"))) {
                            Toast.makeText(getApplicationContext(), R.string.web_rtncode_param_err, Toast.LENGTH_LONG).show();
                        } else if ("1001010".equals(map.get("resultCode"))) {
                            Toast.makeText(getApplicationContext(), R.string.web_rtncode_relogin, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.system_eorr, Toast.LENGTH_LONG).show();
                        }
                    }
                    // The zip is removed after every parsed or unparsed response; a body that does
                    // not become a map shows no message.
                    FileUtils.deleteFile(new File(compressionPath));
                }

                @Override
                protected void onException(Exception e) {
                    // Only a network-type SGWWebException gets the failure toast and the zip
                    // removal here; every other exception is left to SafeAsyncTask's own handling.
                    mDialog.dismiss();
                    if (e instanceof SGWWebException) {
                        if (SGWWebException.Error.NETWORK_ERROR == ((SGWWebException) e).getErrorType()) {
                            Toast.makeText(getApplicationContext(), R.string.pic_upload_fail, Toast.LENGTH_SHORT).show();
                            FileUtils.deleteFile(new File(compressionPath));
                        } else {
                            super.onException(e);
                        }
                    } else {
                        super.onException(e);
                    }
                }
            });
        } else {
            com.lanravan.xzh.utils.T.showShort(getApplicationContext(), "请选择条件！");
        }

    }

    /**
     * Cancels requests tagged with this activity, then deletes the project folder and zip, clears
     * the static Bimp bitmap list and removes all type "2" photo records; the list and records are
     * shared with any other code that uses them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
        FileUtils.deleteFile(projectFolder);
        FileUtils.deleteFile(new File(compressionPath));
        Bimp.tempSelectBitmap.clear();
        SGWChatDB.deleteAllPhotoInfo("2");
    }
}
