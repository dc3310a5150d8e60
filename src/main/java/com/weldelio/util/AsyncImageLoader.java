/*
 * Fetches images by URL on a background pool, keeps them as files in a cache directory and as
 * soft-referenced bitmaps in memory, and notifies a caller-supplied Handler when one is ready.
 * loadDrawable queues a task that runs loadImageFromUrlNOScal. That method names the file with
 * getFilePath, downloads it through loadimg and getImage when it is missing or its size differs
 * from the server's Content-Length, then decodes it. loadImageFromLocal reads only the disk copy,
 * and the static cacheFile directory is shared by every instance and static method.
 */
package com.weldelio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.weldelio.tools.Utilis;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncImageLoader {
	private static final String tag = "AsyncImageLoader";
    // SoftReference是软引用，是为了更好的为了系统回收变量
    private HashMap<String, SoftReference<Bitmap>> imageCache ;
    /**
     * Receives message code 66 each time a bitmap is cached; the message carries neither the
     * bitmap nor its URL.
     */
    private Handler handler ;
    /**
     * Static, so the directory set by the most recent call applies to every instance; the load
     * methods switch it to the app's internal cache directory whenever external storage is not
     * mounted.
     */
    private static File cacheFile = null;
    private ThreadPoolExecutor executor ;
    
	public AsyncImageLoader (Handler viewHandler) {
        //为了加快速度，在内存中开启缓存（主要应用于重复图片较多时，或者同一个图片要多次被访问，比如在ListView时来回滚动）
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) { 
			cacheFile = new File(Environment.getExternalStorageDirectory().getPath() + "/idian/cache");
			if(!cacheFile.exists()) {  
				cacheFile.mkdirs();  
	        }
		}
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		handler = viewHandler ;
		LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<Runnable>(); 
		// With an unbounded queue the pool never grows past its one core thread, so tasks run one
		// at a time in submission order.
		executor = new ThreadPoolExecutor(1,50, 180, TimeUnit.SECONDS, mQueue);
    }
    
    /**
     * Recycles every cached bitmap that is still reachable and not yet recycled, and removes every
     * entry, so bitmaps already handed out from the map can no longer be drawn.
     */
    public synchronized void recyledBitmap(){
		if (imageCache != null && !imageCache.isEmpty()) {
			int count = 0;
			Set<Map.Entry<String, SoftReference<Bitmap>>> entrys = imageCache.entrySet() ;
			Iterator<Map.Entry<String, SoftReference<Bitmap>>> it = entrys.iterator();
			while(it.hasNext()) {
				Map.Entry<String, SoftReference<Bitmap>> entry = it.next() ;
				String key = entry.getKey() ;
				SoftReference<Bitmap> value = entry.getValue();
				Bitmap bitmap = value.get() ;
				if (bitmap!=null&&!bitmap.isRecycled()) {
					Utilis.Log(tag, "recyledBitmap cache " +  count);
					count++ ;
					bitmap.recycle() ;
				}
				it.remove() ;
			}
		}
    }

    /**
     * Returns null at once; the bitmap lands in imageCache later on the pool thread, and the
     * Handler message tells the caller to look it up there by URL.
     */
    public Bitmap loadDrawable(final Context context,final String imageUrl) {
    	executor.execute(new Runnable() {
			@Override
			public void run() {
	            Bitmap bicon = loadImageFromUrlNOScal(context,imageUrl);
	            
	            // Uses the same monitor as recyledBitmap and recyled; the null check lets a task
	            // that finishes after recyled skip caching, and failed loads send no message.
	            synchronized (AsyncImageLoader.this) {
		            if (imageCache == null||bicon == null) {
						
					}else{
						
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bicon));
						Message messgage = handler.obtainMessage(66);
						handler.sendMessage(messgage);
					}
	            }
			}
		});
        
        return null;
    }
    
    /**
     * Blocking disk and network I/O, so call it off the main thread. Example: a 2048-byte local
     * file against a Content-Length of 3000 is downloaded again; with equal sizes, a non-200 reply
     * or a network error, the existing file is decoded as is.
     */
    public static Bitmap loadImageFromUrlNOScal(Context context,String imageUrl) {  
    	
    	if(imageUrl == null) {
    		return null ;
    	}
    	
        Bitmap bicon = null ;
        File picfile = null ;
        String fileName = "";
        if(imageUrl != null && imageUrl.length() != 0)  
            fileName = getFilePath(imageUrl);  
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (cacheFile == null) { 
    			cacheFile = new File(Environment.getExternalStorageDirectory().getPath() + "/idian/cache");
    			if(!cacheFile.exists()) {  
    	        	cacheFile.mkdirs();  
    	        }
            }
        }else {
        	cacheFile = context.getCacheDir();
		}
  
        picfile = new File(cacheFile, fileName);
   
		
        if(!picfile.exists() && !picfile.isDirectory()) {//文件不存在则重新下载
        	loadimg(imageUrl, picfile) ;
        }else {
        	//文件存在则获取文件大小，并获取网络上最新文件大小，大小不同则下载最新文件，否则读取本地文件
        	try {  
        		int f_size = getAppdoublesize(picfile) ;
    			Utilis.Log(tag,"local img size = " + f_size) ;
    			
        		URL u = new URL(imageUrl);
                HttpURLConnection con = (HttpURLConnection) u.openConnection();
                con.setRequestMethod("GET");
                con.setConnectTimeout(5000); 
                con.connect();
				if(con.getResponseCode() == 200) {
                    int length = con.getContentLength();
                    Utilis.Log(tag,"web img size = " + length) ;
					
					// Content-Length is -1 when the server omits it, which never equals a file
					// size, so such images are fetched again on each call.
					if (f_size != length) {
						loadimg(imageUrl, picfile) ;
					}else {
						
					}
                }
                con.disconnect(); 
        	}catch (Exception e) {
        		e.printStackTrace() ;
        	}
        }
        bicon = BitmapFactory.decodeFile(picfile.getAbsolutePath()) ;
        
        return bicon;  
    } 
    
    /**
     * Never touches the network: returns null when no file exists for the URL or it is empty,
     * otherwise the decoded file.
     */
    public Bitmap loadImageFromLocal(Context context,String imageUrl) {  
    	
    	if(imageUrl == null) {
    		return null ;
    	}
    	
        Bitmap bicon = null ;
        File picfile = null ;
        String fileName = "";
        if(imageUrl != null && imageUrl.length() != 0)  
            fileName = getFilePath(imageUrl);  
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (cacheFile == null) { 
    			cacheFile = new File(Environment.getExternalStorageDirectory().getPath() + "/idian/cache");
    			if(!cacheFile.exists()) {  
    	        	cacheFile.mkdirs();  
    	        }
            }
        }else {
        	cacheFile = context.getCacheDir();
		}
  
        picfile = new File(cacheFile, fileName);
        
		
        if(!picfile.exists() && !picfile.isDirectory()) {
        	
        }else {
        	//文件存在且不为空则读取本地文件
        	try {
            	if (getAppdoublesize(picfile) < 1) {
            		return null  ;
    			}
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        	bicon = BitmapFactory.decodeFile(picfile.getAbsolutePath()) ;
        }
        
        return bicon;  
    } 
    
	// 从服务器取图片
	public static InputStream getImage(String url) throws Exception {
		URL imgUrl = new URL(url);
		HttpURLConnection con = (HttpURLConnection) imgUrl.openConnection();
		con.setRequestMethod("GET");
		con.setConnectTimeout(5 * 1000);
		InputStream inStream = con.getInputStream();
		return inStream;
	}
	
	// 保存图片
	static void loadimg(String url,File fileName) {
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			fos = new FileOutputStream(fileName);
			is = getImage(url);
			// 获取流
			if(is != null) {
				int len = is.read();
				while (len != -1) {
					fos.write(len);
					len = is.read();
				}
				Utilis.Log(tag,"load img from web...！");
			}
		} catch (Exception e) {
			// The delete runs while building the log message, so a partial file is removed on any
			// download error; removing this log call would also remove the deletion.
			Log.i(tag, e.toString() + "img download error" + fileName.delete());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
    /**
     * 回调接口
     */
    public interface ImageCallback {
        public void imageLoaded(Bitmap bitmap, String imageUrl);
    }

	/**
	 * Tasks already queued still run after shutdown, but the null check in their run method keeps
	 * them from caching or messaging.
	 */
	public synchronized void recyled() {
		imageCache = null ;
		if (executor != null) executor.shutdown() ;
		executor = null ;
	}
	
	//获取文件大小
	private static int getAppdoublesize (File file) {
	    int size =0;   
        FileInputStream fis = null ;
        try {
        	fis = new FileInputStream(file) ;
        	size = fis.available(); 
        } catch (Exception e) {
            e.printStackTrace();  
        }finally{
            if(fis != null){
                try {
                    fis.close();  
                } catch (IOException e) {
                    e.printStackTrace();  
                }
            }
        }
        return size;
	}
	
	private static String getFilePath(String url) {  
    if(url == null) {  
        throw new RuntimeException("Null url passed in");
    }  
       
    String fileName = url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");  
    return fileName + "";  
}  
	
}
