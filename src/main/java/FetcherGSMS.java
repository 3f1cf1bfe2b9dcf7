/*
 * Sends an account request to the server on a background thread and acts on the key-value reply.
 * The constructor adds ntv, ver and money from the midlet to the form data, and run() calls
 * getcookie(). That method saves the last account, POSTs the data and stores the UTF-8 body in
 * midlet.str, then pulls the captcha, cookies, quota and info fields out of that text with
 * getinfo.value. If captcha is "true", the cookie is stored on the midlet and a FetcherCaptcha is
 * started. Otherwise the quota and the info message are shown, and the quota, the time and the
 * cookie are saved.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class FetcherGSMS implements Runnable {
    private  String url;
    private  String info;
    private  String datagsms;
    
    private TinhTeSMS midlet;
    DecomposeUnicode _cv = new DecomposeUnicode();
    /**
     * _get.value(key, text) extracts each named field from the response text held in midlet.str.
     */
    getinfo _get = new getinfo();
    private String checkcaptcha,cookie;
    /**
     * Set to 0 after a 200 response has been read and to 1 after any other status, and only 0 lets
     * the reply be parsed.
     */
    private int i=0;
   
    public FetcherGSMS(String url, String datagsms, TinhTeSMS midlet) {
        this.url = url;
        this.midlet=midlet;
        // For example, datagsms "a=1" with ntv "1", ver "2" and money "0" becomes
        // "a=1&ntv=1&ver=2&money=0".
        this.datagsms=datagsms+"&ntv="+midlet.ntv+"&ver="+midlet.ver+"&money="+midlet.money;
        
    }

    public void run() {

        try {
            getcookie();
        } catch (Exception e) {
            System.err.println("Error: "+e.toString());
        }
        
    }

    public void start() {
        Thread t = new Thread(this);
        try {
            t.start();
        } catch (Exception e) {
            System.err.println("Error: "+e.toString());
        }
    }
    
    
    private void getcookie() throws IOException {
        HttpConnection conn = null;
        InputStream is = null;
        OutputStream os=null;
    // The account is saved before any network work, so it is kept even if the request then fails.
    midlet.save_last_acc();
    System.out.print(url);
        
        try {
            conn = (HttpConnection)Connector.open(url);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("User-Agent","Profile/MIDP-1.0 Confirguration/CLDC-1.0");
            conn.setRequestProperty("Accept_Language","en-US");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            os = conn.openOutputStream();
		        // getBytes() encodes the body with the platform's default character encoding.
		        os.write(datagsms.getBytes());
          
        } catch (Exception ex) {
            ex.printStackTrace();
            midlet.Result("Result","Error: MagicSMS can't connect to server "+midlet.server+"\n"+ex.toString()+":"+ex.getMessage(),1);
          return;
        }
        
        
        try {
            if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                
                is = conn.openInputStream(); 
                
                int length = (int)conn.getLength();
                
                // A declared length allocates the buffer once, and the loop keeps reading because
                // read() may return fewer bytes than asked for. If the stream ends early, the
                // unfilled bytes stay zero and are still decoded into the string.
                if (length != -1) {
                    byte serverData[] = new byte[length];    
                    // read() may return fewer bytes than requested
                    int off = 0;
                    while (off < length) {
                        int n = is.read(serverData, off, length - off);
                        if (n == -1) break;
                        off += n;
                    }
                   midlet.str = new String(serverData,"UTF-8");
                } else  {
                    ByteArrayOutputStream bStrm = new ByteArrayOutputStream(); 
                       int ch; 
                while ((ch = is.read()) != -1) { 
                    bStrm.write(ch); 
                } 
                midlet.str = new String(bStrm.toByteArray(), "UTF-8"); 
                bStrm.close(); 
                }
                i=0;
            } else {
            	midlet.Result("Error:","Error: " +conn.getResponseCode()+"\nEx:"+conn.getResponseMessage()+"\nRequest was not completed!\nPlease try other server.",1);
            	i=1;
            }
 // Parsing happens only after a 200 reply. A missing or empty quota ends the run with an error
 // message and leaves that null or empty value in midlet.rm.
 if(i==0){
                    checkcaptcha=_get.value("captcha", midlet.str);
                     cookie=_get.value("cookies",midlet.str);
                     midlet.rm=_get.value("quota",midlet.str);
                    if(midlet.rm==null || midlet.rm.length()<1){
                    if(midlet.eq(midlet.ntv, "1")){
                    	midlet.Result("Error","Unable to retrieve remain sms, wrong format result!",1);	
                    }else{
                    	midlet.Result("L\u00f4\u0303i:","Kh\u00f4ng th\u00ea\u0309 l\u00e2\u0301y k\u00ea\u0301t qua\u0309!",1);	
                    }
                    
                    return;
                    }else{
                    	if(midlet.eq(midlet.ntv, "1")){
                            info="\nYou have "+midlet.rm+" sms";
                    	}else{
                    	info="\nBa\u0323n c\u00f3 "+midlet.rm+" tin nh\u0103\u0301n";	
                    	}
                    // When info is present, the English branch composes only the server's info
                    // text, while the localized branch composes both the quota line and the info
                    // text. When info is absent, the error text is appended directly.
                    if (_get.value("info", midlet.str)!=null){
                    	if(midlet.eq(midlet.ntv, "1")){
                    	info=info+"\nInformation: "+_cv.getUnicodeComposeString(_get.value("info", midlet.str));
                    	}else{
                    	info=_cv.getUnicodeComposeString(info)+"\nTh\u00f4ng tin: "+_cv.getUnicodeComposeString(_get.value("info", midlet.str));	
                    	}
                    }else{
                    info=info+"Error: Error reading from server!";
                    }
                    
                    // Only the exact string "true" starts the captcha path. The cookie is handed
                    // to the midlet so getcaptcha() can send it, and the quota display and the
                    // saves below are skipped on that path.
                    if("true".equals(checkcaptcha)){
                    	midlet.cookie=cookie;
                    	    getcaptcha();
                    }else{
                    	    if(midlet.eq(midlet.ntv, "1")){
                    	    midlet.Result("Result:",info,1);
                    	    }else{
                        	midlet.Result("K\u00ea\u0301t qua\u0309:",info,1);	
                        	}
                    		    
                
                    		    // The quota is shown and saved as received, so a quota of "15"
                    		    // displays "15 sms".
                    		    midlet.statusLabel.setText(midlet.currentTime());
                			midlet.remain.setText(midlet.rm+" sms");
                			midlet.save_remain_time(midlet.rm,midlet.currentTime());	
                			
                			
                			// On this path midlet.cookie was not set by this run, so lastcookie
                			// receives whatever value the midlet already held.
                			midlet.mPreferences.put("lastcookie", midlet.cookie);
                			
                			midlet.gv(midlet.mPreferences);

                    }   
                   }
             }          
        } catch (IOException ex) {
            // Read failures after the request was sent are reported with the server name, and the
            // title is English or localized according to ntv.
            ex.printStackTrace();
            if(midlet.eq(midlet.ntv, "1")){
            midlet.Result("Result","Unable connect to server "+midlet.server+"\nServer not repond\n"+ex.toString()+":"+ex.getMessage(),1);
            }else{
        	midlet.Result("K\u00ea\u0301t qua\u0309","Unable connect to server "+midlet.server+"\nServer not repond\n"+ex.toString()+":"+ex.getMessage(),1);	
            }
                          
        } finally {
            
            try {
                if (is != null) {
                    is.close();
                    is = null;
                }
            } catch (IOException ex1) { }
            
            try {
                if (conn != null) {
                    conn.close();
                    conn = null;
                }
            } catch (IOException ex1) { }
                       
        }
       
      
    }
    
    
    
    /**
     * Replaces datagsms with a captcha request that carries the service and the cookie, then posts
     * it to midlet.server rather than to this fetcher's url. The image then arrives through
     * FetcherCaptcha on its own thread.
     */
    public void getcaptcha(){
    datagsms= "&com=captcha&service="+midlet.service+"&cookies="+midlet.cookie;
       FetcherCaptcha nfc = new FetcherCaptcha(midlet.server, datagsms, midlet);
       nfc.start();	
   }
}
