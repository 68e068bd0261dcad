/*
 * Moves attachment files between the device and the server and reports transfer progress. Uploads
 * go out as a hand-built multipart POST over HttpURLConnection. Downloads are fetched with Apache
 * HttpClient and streamed into files under the attachments storage path. Both use HTTP Basic
 * credentials from the account settings. While bytes move, each transfer turns its byte count into
 * a percentage, records it in a shared map and passes changes to registered listeners; the map is
 * keyed by file base name for uploads and by rid or "thumb_"+rid for downloads. Static helpers
 * build the "~[ATT ...]" tags that embed an attachment reference in message text, plus small file
 * and naming utilities.
 */
package unique.packagename.features.attachment;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

import com.jalvatra.settings.AccountSettings;
import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.net.UserAgent;
import unique.packagename.messages.model.AttachmentMessage;
import unique.packagename.util.AttachmentInfo;
import unique.packagename.util.DateFormatter;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils2;

/**
 * Holds per-instance transfer progress and listeners. The deprecation warnings suppressed here
 * come from the Apache HttpClient classes and Build.VERSION.SDK used below. downloadImage and
 * downloadAttachment lock the manager, so they run one at a time; uploadFile and downloadToFile
 * take no lock.
 */
@SuppressWarnings("deprecation")
public final class AttachmentManager
{
    /**
     * Percent done per transfer key, from 0 to 100. PROGRESS_FAILED is never stored: that value
     * removes the key, and getProgress maps a missing key back to PROGRESS_FAILED. downloadImage
     * reads this map to skip work already finished.
     */
    private final HashMap<String, Integer> progressMap = new HashMap<String, Integer>();
    private final HashMap<String, Integer> sizeMap =  new HashMap<String, Integer>();    
	/**
	 * Progress values are compared with == on Integer references elsewhere. That works because
	 * boxing a value in -128..127 returns a shared instance, so keep these constants in that
	 * range.
	 */
	public static final Integer PROGRESS_START = 0;
	public static final Integer PROGRESS_COMPLETE = 100;
	public static final Integer PROGRESS_FAILED = -1;
	/**
	 * Matches a tag as written by buildTag, e.g. "~[ATT RID:'42' type:'1' ext:'jpg' or:'0']hi".
	 * Group 1 is the rid, 2 the type, 3 the extension (word characters and dots), 4 the optional
	 * or, 5 the optional caption and 6 any text after the tag. The lookbehind rejects a tilde
	 * preceded by another tilde, and DOTALL lets the caption and trailing text span lines.
	 */
	public static final Pattern ATTACHMENT_PATTERN = Pattern.compile("(?:(?:(?<!~)~{1}\\[ATT RID:\\'(\\d+)\\' type:\\'(\\d+)\\' ext:\\'([\\w\\.]*)\\'(?: or:\\'(\\d+)\\')?(?: caption:\\'(.+)\\')?\\])+)(.*)", Pattern.DOTALL);

 
	
    private Context context;
    
	public AttachmentManager( Context context )
	{
	    this.context = context;
	}
	
	/**
	 * Receives onItemSelected(key, percent) from notifyProgress. A copy-on-write set lets
	 * listeners be added or removed while a transfer thread is iterating over it.
	 */
	public final CopyOnWriteArraySet<PathIndexListener> listeners = new CopyOnWriteArraySet<PathIndexListener>();
	
    /**
     * Calls every listener synchronously on whichever thread is running the transfer.
     */
    private void notifyProgress(String item,int index)
    {
        for (final PathIndexListener volumeListener : listeners)
        {
        	volumeListener.onItemSelected(item,index);
        }
    }
    
    /**
     * Narrows a long to an int or throws IllegalArgumentException. For example, 3,000,000,000
     * casts to -1,294,967,296, which differs, so it throws. Used for the fixed streaming length
     * and for percentages.
     */
    private static int toIntExact(long value) {
        if ((int)value != value) {
            throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
        }
        return (int)value;
 
    }
    
    
    
    
	/**
	 * Lets one more recipient fetch an uploaded attachment (PUT /attachment/<rid>), off the caller's thread.
	 */
	public final void shareAttachment(final String recipient, final String rid)
	{
		new Thread(new AppendRecipientTask(this, recipient, rid)).start();
	}

	/**
	 * Same upload with no AttachmentMessage, so the bytes are read from the local path in file.
	 */
	public final String uploadFile(final String file, final String recipient, String contentType)
	{
		return this.uploadFile(file, recipient, contentType, null);
	}
	
	/**
	 * Streams one file to the "/attachment" endpoint as multipart/form-data. Returns the response
	 * body on a 2xx status, the status code as text otherwise, or "999" if anything throws. When
	 * attachmentMessage is given, bytes come from its content URI and its fileInfo supplies size,
	 * MIME type and file name, and contentType is not used. Progress is keyed by getBaseName(file)
	 * in both cases.
	 */
	public final String uploadFile(final String file, final String recipient, String contentType, AttachmentMessage attachmentMessage)
	{
	    InputStream fIn = null;
        HttpURLConnection conn = null;
        DataOutputStream dos = null;

        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";

        String result = "";

        int responseCode = -1;

        String uploadFileName = "";

        long uploadSize = 0;

        int bread;

        int bufferSize;

        String responseMessage = null;

        AccountSettings accountSettings = VippieApplication.getSettings();

        // use the base name of the input as the key in the progress map
        String baseName = getBaseName(file);

        // Puts 0 in the map before any I/O, so getProgress reports the upload as started while the
        // connection is still being set up.
        this.storeProgress( baseName, AttachmentManager.PROGRESS_START );

        this.notifyProgress(baseName, 0);

        try
        {
            final int maxBufferSize = 50 * 1024;

            // strip the local file path leaving just the file name
            uploadFileName = file.substring(file.lastIndexOf("/") + 1);

            if (attachmentMessage == null)
            {
                // open input stream to file that was passed to us and set
                // up other needed variables
                final File sdFile = new File(file);
                // File.length() returns 0 for a missing file. The FileInputStream on the next line
                // then throws, and the catch block makes the result "999".
                uploadSize = sdFile.length();
                fIn = new FileInputStream(sdFile);
            }
            else
            {
                // open input stream to the content uri of the attachment
                final Uri url = Uri.parse(attachmentMessage.url);

                final android.content.ContentResolver cc = VippieApplication.getContext().getContentResolver();
                fIn = cc.openInputStream(url);
                // The size comes from the message metadata, not from the stream. It must equal the
                // number of bytes the URI yields, or the fixed-length request fails.
                uploadSize = attachmentMessage.fileInfo.size;
            }

            int buffersize = fIn.available();

            URL url_;
            url_ = new URL(VippieApplication.getStartupHelper().resolveUrl("/attachment"));

            // open http connection to the attachment service url
            conn = (HttpURLConnection) url_.openConnection();

            // set standard post params
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setDefaultUseCaches(false);
            // This is a process-wide JVM property. Every HttpURLConnection opened in the meantime
            // also goes without keep-alive until it is set back to "true" after the try block.
            System.setProperty("http.keepAlive", "false");
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", UserAgent.getUserAgent());
            // The boundary "*****" must match the one in buildUploadBody and in the closing line.
            // A part separator reads "--*****" and the terminator reads "--*****--".
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            String message = "";

            // build the multipart header that precedes the file data
            if (attachmentMessage != null)
            {
                AttachmentInfo attachmentInfo = attachmentMessage.fileInfo;
                message = buildUploadBody(recipient, attachmentInfo.mimeType, attachmentInfo.fileName, accountSettings, lineEnd, twoHyphens, boundary);
            }
            else
            {
                message = buildUploadBody(recipient, contentType, uploadFileName, accountSettings, lineEnd, twoHyphens, boundary);
            }

            // closing boundary, written after the file data
            final String closing = lineEnd + twoHyphens + boundary + twoHyphens + lineEnd;

            // Declared length = header + file + closing. For example, a 300-byte header, a
            // 1,000,000-byte file and the 13-byte closing "\r\n--*****--\r\n" give 1,000,313.
            // writeBytes emits one byte per char, so this count matches only while the header is
            // single-byte text.
            long streamSize = message.getBytes().length + uploadSize + closing.getBytes().length;

            // stream with a fixed length only when the file size is known
            if (uploadSize > 0)
            {
                int streamSizeFinal = toIntExact(streamSize);
                conn.setFixedLengthStreamingMode(streamSizeFinal);
            }

            if (uploadSize > 0)
            {
                conn.setRequestProperty("Content-Length", String.valueOf(streamSize));
            }

            String basicUser = accountSettings.getUsername();
            String basicPassword = accountSettings.getPassword();
            // Encodes "user:password" in Base64 with NO_WRAP, because a line break inside the
            // value would split the header.
            conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString( String.format( "%s:%s", basicUser, basicPassword ).getBytes(), Base64.NO_WRAP ));

            // SDK_INT > 13 means API level 14 and up.
            if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13)
            {
                conn.setRequestProperty("Connection", "close");
            }

            new StringBuilder("AttachmentManager: fixedLength in streming mode set to: ").append(streamSize).append("first read available was: ").append(buffersize);
            Log2.debug();

            // getOutputStream connects, so every request property must be set before this line.
            dos = new DataOutputStream(conn.getOutputStream());
            // write the multipart header
            dos.writeBytes(message);

            // write the file to the outputstream
            bufferSize = maxBufferSize;

            // Reads in 50 KiB chunks; each chunk is written, flushed and then counted toward
            // progress.
            final byte[] buffer = new byte[bufferSize];

            // read file and write it into form...
            bread = fIn.read(buffer, 0, bufferSize);

            long totalRead = 0;

            while (bread != -1)
            {
                dos.write(buffer, 0, bread);

                dos.flush();

                Thread.yield();

                buffersize = fIn.available();
                bufferSize = maxBufferSize;

                totalRead += bread;

                // The int cast cannot wrap when it matters. A known size above the int range has
                // already failed in toIntExact, and with size 0 updateProgress does nothing.
                this.updateProgress(baseName, uploadSize, (int)totalRead);

                bread = fIn.read(buffer, 0, bufferSize);
            }

            // clear the stored progress and report completion
            this.storeProgress(baseName, AttachmentManager.PROGRESS_FAILED);
            // Listeners get 100 once the file bytes are written, before the closing boundary is
            // sent and before the server answers. A later failure sends 100 again from the catch
            // block.
            this.notifyProgress(baseName, 100);

            // These two writes produce exactly the closing string counted in streamSize.
            dos.writeBytes(lineEnd);
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            Log2.info();

            fIn.close();
            dos.flush();

            // getResponseCode finishes sending the request and blocks until the status line
            // arrives.
            responseCode = conn.getResponseCode();

            if (responseCode >= 200 && responseCode < 300)
            {
                // get stream as a result
                InputStream in = conn.getInputStream();

                final StringBuffer sb = new StringBuffer();

                int c;
                while ((c = in.read()) != -1)
                {
                    // Each byte becomes one char in the range U+0000 to U+00FF, so a multibyte
                    // UTF-8 body arrives as several chars per character.
                    sb.append((char) c);
                }

                result = sb.toString();
                Log2.info();

                in.close();

            }
            else
            {
                // For a non-2xx status the caller receives the number as text, e.g. "404".
                result = Integer.toString(conn.getResponseCode());
            }

            responseMessage = conn.getResponseMessage();
        }
        catch (final Throwable e)
        {
            // Catching Throwable turns every failure into a removed progress entry, a 100
            // notification and the result "999". This includes the IllegalArgumentException from
            // toIntExact. result is non-empty here only if the failure came after the body was
            // read, e.g. from getResponseMessage.
            Log2.warning("Attachment manager: error sending file to WA ", e );
            
            this.storeProgress(baseName, AttachmentManager.PROGRESS_FAILED);
            this.notifyProgress(baseName, 100);
            
            if (conn != null)
            {
                conn.disconnect();
            }
            
            if (StringUtils2.isEmpty( result ))
            {
                result = "999";
            }
            
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }

            // Closing failures are only logged, so they cannot replace the result decided above.
            try
            {
                if (dos != null)
                {
                    dos.close();
                }

                if (fIn != null)
                {
                    fIn.close();
                }
            }
            catch (IOException e)
            {
                Log2.info(e);
            }
        }

        // Runs after every outcome, because the catch swallows all Throwables. It sets keep-alive
        // to true for the whole process.
        System.setProperty("http.keepAlive", "true");

        new StringBuilder("FileManager: send file response: ").append(responseMessage).append(" code: ").append(responseCode).append("filename was: ").append(uploadFileName);
          Log2.debug();

		return result;
	}
	
    // login and recipient form fields followed by the header of the file part
    private static String buildUploadBody(final String recipient,
            String contentType, String uploadFileName,
            final AccountSettings accountSettings, String lineEnd,
            String twoHyphens, String boundary)
    {
        // For user "u", recipient "p", file "a.jpg" and type "image/jpg" the text is "--*****\r\n"
        // then a form-data part named "l" holding u, a part named "r" holding p, and an attachment
        // part with filename "a.jpg" and "Content-Type: image/jpeg". The part ends with
        // "\r\n\r\n"; that blank line closes the part headers, so the file bytes written next form
        // the part body.
        final String message;
        {
            message = "" + twoHyphens + boundary + lineEnd
                    + "Content-Disposition: form-data; name=\"" + 'l' + "\""
                    + lineEnd
                    + lineEnd
                    + accountSettings.getUsername()
                    + lineEnd
                    + twoHyphens + boundary + lineEnd
                    + "Content-Disposition: form-data; name=\"" + 'r' + "\""
                    + lineEnd
                    + lineEnd
                    + recipient
                    + lineEnd
                    + twoHyphens + boundary + lineEnd
                    + "Content-Disposition: attachment; name=\"datafile\"; filename=\""
                    + uploadFileName + "\"" + lineEnd + "Content-Type: "
                    + ("image/jpg".equals(contentType) ? "image/jpeg" : contentType) + lineEnd
                    + lineEnd;
        }
        return message;
    }

	
	
    /**
     * POSTs id and l to "/download.ashx", adding w and h when both are positive to request a
     * thumbnail saved as "thumb_<rid>". contentType is appended to the file name, so it works as a
     * suffix such as ".jpg". Returns "200" on success and "error" when the request or the file
     * write fails. Returns null when the status is not 200 or the key is already complete.
     */
    public synchronized final String downloadImage(final String login, final String rid, int w, int h, final String contentType)
    {
        // The file name (thumb_<id> for a thumbnail, <id> for the full image) also keys its progress.
        final String key = (w > 0 && h > 0 ? "thumb_" : "") + rid;
        // Once a download for this key has completed (here, or for a plain rid in downloadToFile),
        // later calls skip the network and return null. A failure removes the key, so the download
        // can be retried.
        if (this.getProgress(key) == AttachmentManager.PROGRESS_COMPLETE)
        {
            return null;
        }
        
        String filename = "";
        
        File file;
        
        String response = null;
        
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(VippieApplication.getStartupHelper().resolveUrl("/download.ashx"));
        httppost.setHeader("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", VippieApplication.getSettings().getUsername(), VippieApplication.getSettings().getPassword()).getBytes(), Base64.NO_WRAP));
        httppost.setHeader("User-Agent", UserAgent.getUserAgent());
        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("id", new StringBody(String.valueOf(rid), "text/plain", Charset.forName("UTF-8")));
            entity.addPart("l", new StringBody(login, "text/plain", Charset.forName("UTF-8")));
            // Same condition as the key: both dimensions must be positive. w=100 with h=0 fetches
            // the full image under key rid.
            if (w > 0 && h > 0) {
                entity.addPart("w", new StringBody(String.valueOf(w), "text/plain", Charset.forName("UTF-8")));
                entity.addPart("h", new StringBody(String.valueOf(h), "text/plain", Charset.forName("UTF-8")));
            }
            

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httppost.setEntity(entity);
        HttpResponse httpResponse = null;
        try {
            // If execute throws, the method returns "error" immediately, without touching the file
            // or the progress map.
            httpResponse = httpclient.execute(httppost);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return "error";
        } catch (IOException e) {
            e.printStackTrace();
            return "error";
        }
        
        new StringBuilder("File get response from httpResponse: ").append(httpResponse.getStatusLine().getStatusCode());
        Log2.debug();
        // Only 200 counts. Any other status, including other 2xx codes, writes no file and leaves
        // response null.
        if (httpResponse != null && String.valueOf(httpResponse.getStatusLine().getStatusCode()).equals("200")) {
            
          response = String.valueOf(httpResponse.getStatusLine().getStatusCode());
          
          // For example, the attachments storage folder + "thumb_42" + ".jpg".
          filename = StorageUtils.getStoragePath("attachments/") + key + contentType ;
          
          file = new File(filename);

              try
              {
                  final FileOutputStream fos = new FileOutputStream(file);
                  
                  final InputStream is = httpResponse.getEntity().getContent();
                  
                  // getContentLength is negative when the server sends no length. updateProgress
                  // then reports nothing until the final 100.
                  long fileSize = httpResponse.getEntity().getContentLength();
                  
                  int read;
                  
                  int currentProgress = 0;
                  
                  final byte[] b = new byte[ 50*1024 ];
                  while ((read = is.read(b)) != -1)
                      {
                      fos.write(b, 0, read);
                      
                      currentProgress += read;
                      
                      this.updateProgress(key, fileSize, currentProgress);
                      }
                  
                  // Storing COMPLETE is what makes later calls with this key return null.
                  this.storeProgress( key, AttachmentManager.PROGRESS_COMPLETE ); 
                  
                  this.notifyProgress(key, 100);
                  
                  fos.close();
                  is.close();
              }
              catch (Throwable t) {
                  Log2.warning("AttachmentManager error downloading file", t );
                
                  // Deletes a partially written file, so a failed download leaves no truncated
                  // image at the path.
                  if (file.exists()) {                      
                      
                      file.delete();
                  }
                  
                  this.storeProgress( key, AttachmentManager.PROGRESS_FAILED );
                  response = "error";
                  
              } 
         
        } 
    
         // Each call builds its own DefaultHttpClient and shuts down its connection manager here.
         httpclient.getConnectionManager().shutdown();
         return response;
      }

    
	/**
	 * Saves to the attachments storage path + rid + contentType, under the same lock as
	 * downloadImage.
	 */
	public synchronized final String downloadAttachment(final String rid, final String contentType)
	{
        final String filename = StorageUtils.getStoragePath("attachments/") + rid + contentType;

        return downloadToFile( rid, filename );
	}
	
	
    /**
     * GETs "/attachment/<rid>" with Basic auth and writes the body to filename. Unlike
     * downloadImage, it reports no intermediate percentages, only 100 at the end. It also fetches
     * even when rid is already complete. Returns "200", "error", or null for a non-200 status.
     */
    public final String downloadToFile( String rid, final String filename )
    {   
        File file;
        
        String response = null;
        
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(VippieApplication.getStartupHelper().resolveUrl("/attachment/" + rid));
        AccountSettings accountSettings = VippieApplication.getSettings();
        String basicUser = accountSettings.getUsername();
        String basicPassword = accountSettings.getPassword();
        httpget.setHeader("Authorization", "Basic " + Base64.encodeToString( String.format( "%s:%s", basicUser, basicPassword ).getBytes(), Base64.NO_WRAP ));
        httpget.setHeader("User-Agent", UserAgent.getUserAgent());
        HttpResponse httpResponse = null;
        try {
            httpResponse = httpclient.execute(httpget);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return "error";
        } catch (IOException e) {
            e.printStackTrace();
            return "error";
        }
        
        new StringBuilder("File get response from httpResponse: ").append(httpResponse.getStatusLine().getStatusCode()).append(" file: ").append(rid);
        Log2.debug();
        if (httpResponse != null && String.valueOf(httpResponse.getStatusLine().getStatusCode()).equals("200")) {
            
          response = String.valueOf(httpResponse.getStatusLine().getStatusCode());
          
          file = new File(filename);

              try
              {
                  final FileOutputStream fos = new FileOutputStream(file);
                  
                  final InputStream is = httpResponse.getEntity().getContent();
                  
                  httpResponse.getEntity().getContentLength();
                  
                  int read;
                  
                  final byte[] b = new byte[ 50*1024 ];
                  while ((read = is.read(b)) != -1)
                      {
                      fos.write(b, 0, read);
                      }
                  // Marking rid complete also makes downloadImage skip a full-size (non-thumbnail)
                  // download of the same rid.
                  this.setProgress( rid, AttachmentManager.PROGRESS_COMPLETE );

                  this.notifyProgress(rid, 100);
                  
                  fos.close();
                  is.close();
              }
              catch (Throwable t) {
                  Log2.warning("AttachmentManager error downloading file", t );
                
                  if (file.exists()) {                      
                      
                      file.delete();
                  }
                  
                  this.setProgress( rid, AttachmentManager.PROGRESS_FAILED );
                  response = "error";
                  
              } 
         
        } 
    
         httpclient.getConnectionManager().shutdown();
         return response;    

    }
	
    /**
     * Reports a new percentage only when it is more than 5 points above the stored one. With total
     * 1,000,000 and 0 stored, 51,200 bytes gives 5 (5-0=5, not reported). 61,440 bytes gives 6,
     * which is reported and stored. With no key, getProgress returns -1, so 5% already counts. A
     * total of zero or less skips everything.
     */
    private void updateProgress(String rid, long total, int currentProgress)
    {
        if(total > 0)
        {
            int progress = this.getProgress(rid);
            
            // Multiplying by 100L keeps the product in a long. In int arithmetic, currentProgress
            // * 100 would wrap past about 21.4 million bytes.
            int newProgress = toIntExact( ( currentProgress * 100L ) / total );
            
            boolean change = (newProgress - progress) > 5;
            
            // Only update if there is more than a 5% difference in file progress
            if (change){
                this.notifyProgress(rid,newProgress);
            }
            
            // Only store file progress if the progress changed.
            if (change)
                this.setProgress( rid, newProgress );
        } 
    }
    
    /**
     * Applies the same rule as storeProgress: PROGRESS_FAILED deletes the key and any other value
     * is put.
     */
    private void setProgress(String rid,Integer value){
        
     // If the progress is marked as failed then ensure to remove the key from the map.
        if (value == AttachmentManager.PROGRESS_FAILED)
        {
            progressMap.remove( rid );
        }
        else
        {
            progressMap.put( rid, value );
        }
    }
    
	/**
	 * These four readers return a field of the given Attachment. For null they return -1 for the
	 * type, "-1" for the rid, "" for the extension and 0 for orId.
	 */
	public static int getAttachmentType( final Attachment attachment )
	{
		if( attachment != null ) { return attachment.type; }
		
		return -1;
	}

	public static String getRid( final Attachment attachment )
	{
		if( attachment != null ) { return attachment.rid; }
		
		return "-1";
	}
	
	public static String getExtension( final Attachment attachment )
	{
		if( attachment != null ) { return attachment.extension; }
		
		return "";
		
	}
	
	public static int getOrId( final Attachment attachment )
	{
		if( attachment != null ) { return attachment.orId; }
		
		return 0;
		
	}
	
	/**
	 * Uses an empty remainder, so nothing follows the closing bracket.
	 */
	public static String buildTag( final long rid, final int type, final String extension, String caption )
	{
	    return buildTag(rid, type, extension, caption, "");
	}
	
	/**
	 * buildTag(42, 1, "jpg", "cat", "hi") gives "~[ATT RID:'42' type:'1' ext:'jpg' or:'0'
	 * caption:'cat']hi", which ATTACHMENT_PATTERN parses back. The or field is always written as
	 * 0. The extension should keep to letters, digits, underscores and dots, since group 3 accepts
	 * nothing else.
	 */
	public static String buildTag( final long rid, final int type, final String extension, String caption, String remainder )
	{
	    Log2.debug();
		final String attachmentTag;
		
		if( !StringUtils2.isEmpty( caption ) ) {
			attachmentTag = String.format( "~[ATT RID:'%d' type:'%d' ext:'%s' or:'%d' caption:'%s']%s", rid, type, extension, 0, caption, remainder );
		}
		else {
			attachmentTag = String.format( "~[ATT RID:'%d' type:'%d' ext:'%s' or:'%d']%s", rid, type, extension, 0, remainder );
		}
		
		return attachmentTag;
	}
	
    /**
     * A missing key, a failed transfer and a finished upload all read as PROGRESS_FAILED, because
     * each of them leaves no entry in the map.
     */
    public final Integer getProgress( final String filename )
    {
        final Integer progress = this.progressMap.get( filename );
    
        if ( progress == null )
        {
            return AttachmentManager.PROGRESS_FAILED;
        }
        
        return progress;
    }
    
    /**
     * Called with PROGRESS_FAILED both on upload failure and after a successful upload, so either
     * way the key ends up absent.
     */
    private void storeProgress( final String filename, final Integer progress )
    {
        // If the progress is marked as failed then ensure to remove the key from the map.
        if (progress == AttachmentManager.PROGRESS_FAILED)
        {
            this.progressMap.remove( filename );
            return;
        }

        this.progressMap.put(filename, progress);
    }
    
    /**
     * Creates or truncates the file at pathToOut and copies pathToIn into it. Returns false if
     * opening, reading or writing throws, true otherwise.
     */
    public static Boolean copyFile(String pathToIn, String pathToOut) {
        try {
        InputStream in;
        OutputStream out;
 
            in = new FileInputStream(pathToIn);
            out = new FileOutputStream(pathToOut);
 
            copyStream(in, out);
            in.close();
            out.flush();
            out.close();
        
        }
        catch (Exception e) {
			new StringBuilder("AttachmentManager: ").append(e.getMessage());
			Log2.error();
        	return false;
        }
        return true;
    }
 
    /**
     * Copies in 1 KiB chunks until read returns -1. The caller opens and closes both streams.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }
	
	/**
	 * Formats the current time with the pattern string, which places dd before MM after the year.
	 */
	public static String createTimestamp()  {
		
            Calendar cal = Calendar.getInstance();
		    DateFormatter dateformatter = new DateFormatter("yyyyddMMHHmmssSSS");
		    
		    return dateformatter.format(cal.getTime());
		
	}
	
    /**
     * Returns the last path segment without its final extension. "/sdcard/pics/photo.v2.jpg" gives
     * "photo.v2" and "docs/readme" gives "readme".
     */
    public static String getBaseName(final String filename)
    {
        String baseName;

        // find the last path separator in the filename
        final int lastSlashPos = filename.lastIndexOf("/");
        // find the last extension separator in the filename
        final int lastAnyPos = filename.lastIndexOf(".");

        // A dot at index 0 (".profile") or before the last slash ("dir.d/file") is not treated as
        // an extension, so the whole segment is kept. "/a/.hidden" has its dot right after the
        // slash and yields "".
        if (lastAnyPos > 0 && lastSlashPos < lastAnyPos)
        {
            // we got a name and extension so extract the base name
            baseName = filename.substring(lastSlashPos + 1, lastAnyPos);
        }
        else
        {
            // we didnt get an extension, extract all to the right of last slash
            baseName = filename.substring(lastSlashPos + 1);
        }

        return baseName;
    }
	

	
	
}
