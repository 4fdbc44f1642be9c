/*
 * Downloads a file from the server URL in parallel blocks and records each worker's progress in
 * SGWChatDB so the download can resume. downloadinitialization must run first: it posts the params
 * as JSON and either returns a server result code or, for a file response, pre-sizes the local
 * file. In that second case it also fixes the thread count and block size and loads saved
 * progress. download then starts one MultiThreadDownload per block and polls until all report
 * finished, keeping the progress rows when isPause is set.
 */
package com.lanravan.xzh.download;

import android.os.StrictMode;

import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.exception.SGWEncryptException;
import com.lanravan.xzh.chat.util.SGWJSONUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class DownloadService {
	private String path;
	private File savedFile;
	/**
	 * Keyed by thread index; each value is handed to the worker with that index, and the map is
	 * replaced by the values stored in SGWChatDB for the saved file's path.
	 */
	private Map<Integer, Integer> downloadedLength = new ConcurrentHashMap<Integer, Integer>();
	private MultiThreadDownload[] threads;
	private Map<String,Object> params = new HashMap<String, Object>();
	public String resultCode;
	public int fileSize;
	private int block;
	public int thread_size;
	/**
	 * Read once after every worker reports finished; when true, the stored progress rows are kept
	 * so a later run can resume.
	 */
	public boolean isPause;
	
	public final static String TAG = "tag";
	
	public DownloadService(Map<String,Object> params,int thread_size) throws Exception {
		this.params = params;
		path = SGWChat.getWebUrlProvider().getDownloadFilePath();
		this.thread_size = thread_size;
		
	}
	
	/**
	 * Returns the server result code for a 203 reply, null when download state was prepared, or
	 * "11111" on any exception.
	 */
	public String  downloadinitialization(File savedDir) {
		String returnResutl = null;
		// 允许在当前线程进行网络访问
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		try {
			URL url = new URL(path);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);// 允许输入
			connection.setDoOutput(true);// 允许输出
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);// 不使用缓存
			connection.setInstanceFollowRedirects(true);// 重定向
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Accept-Encoding", "identity");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			OutputStream outputStream = connection.getOutputStream();
			JSONObject jb = new JSONObject();
			for (Map.Entry<String, Object> param : params.entrySet()) {
				jb.put(param.getKey(), param.getValue());
			}
			outputStream.write(jb.toString().getBytes());
			outputStream.flush();
			outputStream.close();

			// A 203 reply carries a JSON body rather than file bytes, so its resultCode is
			// returned and threads, savedFile and block stay unset.
			if (connection.getResponseCode() == 203) {
				InputStream inputStream = connection.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line;
				StringBuilder resultStr = new StringBuilder();
				try {
					while ((line = bufferedReader.readLine()) != null) {
						// Each response line is decrypted separately and then appended, so the
						// JSON is rebuilt only after decryption.
						String result = decrypt(new String(line.getBytes(), "UTF-8"));
						resultStr.append(result);
					}
				} finally {
					bufferedReader.close();
					connection.disconnect();
				}
				Map<?, ?> resultMap = SGWJSONUtil.json2Obj(resultStr.toString(),
						Map.class);
				resultCode = resultMap.get("resultCode").toString();
				return  resultCode;
			} else {
				// 获取服务器响应头中的文件长度实际值
				fileSize = connection.getContentLength();
				// A missing length (-1) or an empty file ends up in the catch block and returns
				// "11111".
				if (fileSize <= 0)
					throw new RuntimeException("file is incorrect!");
				String filename = this.params.get("fileName").toString();
				// 如果传入的数据路径不存在，则对路径进行创建
				if (!savedDir.exists()) {
					savedDir.mkdirs();
				}
				// 根据文件数据名和数据路径建立本地文件对象
				savedFile = fileInside(savedDir, filename);
				RandomAccessFile doOut = new RandomAccessFile(savedFile, "rwd");
				// 预分配与服务器文件大小一致的本地文件空间
				doOut.setLength(fileSize);
				doOut.close();
				// 当服务器响应完成之后，断开与服务器的连接
				connection.disconnect();
				// 负责对源文件进行分块，以用于多个线程分别下载不同的文件块
				// 获取当前下载线程的数量
				if(fileSize<1048576){
					thread_size = 1;
				}
				threads = new MultiThreadDownload[thread_size];
				// 计算每个线程加文件所需要下载的实际文件块大小
				block = (fileSize % thread_size == 0) ? fileSize / thread_size: fileSize / thread_size + 1;
				downloadedLength = SGWChatDB.getInstance().getDownloadedLength(savedFile.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
			returnResutl = "11111";
		}
		return returnResutl;
	}
	
	
	/**
	 * Blocks the calling thread until every worker finishes; it must follow an initialization that
	 * returned null, because it uses threads, savedFile and block.
	 */
	public void download(DownloadListener listener) throws Exception {
		//开始下载
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new MultiThreadDownload(params, i, savedFile, block, path, downloadedLength.get(i), this,listener);
			new Thread(threads[i]).start();//开始下载
			SGWChatDB.getInstance().saveDownloading(threads[i], savedFile.getAbsolutePath());
		}
		while (!isFinish( threads)) {
			// Saves each worker's progress to the database about every 900 ms, so an interrupted
			// download loses at most that much recorded progress.
			Thread.sleep(900);
			for (int i = 0; i < threads.length; i++) {
				SGWChatDB.getInstance().updateDownloading(threads[i], savedFile.getAbsolutePath());
			}
		}
		if(isPause)
			//如果是暂停，应该保留断点资源，即不删除断点表
			return;
		//删除断点表
		SGWChatDB.getInstance().deleteDownloading(savedFile.getAbsolutePath());
	}
	
	/**
	 * Compares canonical paths; the trailing separator keeps a sibling such as "dir2" from passing
	 * as being inside "dir".
	 */
	private static File fileInside(File dir, String name) throws IOException {
		File file = new File(dir, name);
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		if (!file.getCanonicalPath().startsWith(base))
			throw new IOException("file name is incorrect!");
		return file;
	}
	
	/**
	 * 获取已下载的文件大小
	 * @return
	 */
	private int getDownloadedSize(MultiThreadDownload[] threads){
		int size=0;
		for(int i=0,len=threads.length;i<len;i++){
			size += threads[i].currentDownloadSize;
		}
		return size;
	}

	/**
	 * 判断是否下载完毕
	 * @return
	 */
	private boolean isFinish(MultiThreadDownload[] threads){
		// Any exception, for example a worker slot not yet filled, is treated as not finished, so
		// polling simply continues.
		try {
			for(int i=0,len=threads.length;i<len;i++){
				if(!threads[i].finished)
					return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * 解密
	 * @param str
	 * @return
	 * @throws SGWEncryptException 
	 */
	private static String decrypt(String str) throws SGWEncryptException{
		// Without a configured encrypt provider the text is returned unchanged.
		if(SGWChat.getEncryptProvider() != null)
			return SGWChat.getEncryptProvider().decrypt(str);
		return str;
	}
	
	/**
	 * 判断服务器api错误码
	 * @param resultCode
	 * @return
	 */
	private boolean errorCode(String resultCode){
		if(resultCode.equals("1003006")||
				resultCode.equals("1001010")||
				resultCode.equals("1001002")||
				resultCode.equals("1003006")||
				resultCode.equals("1001111")||
				resultCode.equals("1003007")){
			return true;
		}
		return false;
	}
}
