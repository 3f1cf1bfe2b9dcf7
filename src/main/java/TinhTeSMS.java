/*
 * Runs a phone SMS client that keeps per-service account lists, lets the user pick an account and
 * write a message, then hands a URL-encoded request to a background fetcher. The constructor reads
 * six Preferences stores into string fields. startApp then builds the display, refills the
 * sent-count lists when the hour or day has changed, and opens either the main menu or the compose
 * form for the last account. Screens are rebuilt on each visit. The string Now records which
 * screen is showing, and commandAction and back use it to route events. The number in service
 * picks which of eight parallel field groups is loaded into la, lp, lr and lt. selectService or
 * loadAccounts must run before sms(), useacc or any save, because those read the arrays, dc and
 * max.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

public class TinhTeSMS extends MIDlet implements CommandListener,ItemStateListener
{
/**
 * df is the fallback for the "Server" key. p1 to p10 hold the recently used numbers, newest first.
 */
String ver="20101001",server,data,str,TinhTeSMSacc,TinhTeSMSpass,recp,ntv,lastime,df="http://server4.example/sms/",isbb,p1,p2,p3,p4,p5,p6,p7,p8,p9,p10;
/**
 * cookie starts as the saved lastcookie. A send or check request goes out only when it is not
 * "null" or "0".
 */
String cookie=null,lastcookie,scaptcha,dur,sig,sign,service,Now,s1,s2,s3,s4,s5;
public String lastacc,lastservice,c_s,money,wc,dmp,tmp,rmp,ts,cm
,pm,dv,ms,um,bt,chm,rm;
/**
 * These are the display names of the eight services. selectService maps d1 to d8 onto service
 * numbers 1 to 8, and the main menu and loadAll match them by text.
 */
String d1="VinaPhone",d2="MobiFone",d3="DailyInfo",d4="LoveForHT",d5="AloFun",d6="SMS.VN",d7="Viettel",d8="GenQ";
StringItem remain,wrm;
/**
 * la, lp, lr and lt hold username, password, remaining count and time for each account, all
 * indexed by list position. selectService replaces them with split results, so the size of 100
 * only covers the time before that.
 */
String la[]=new String[100];
String lp[]=new String[100];
String lr[]=new String[100];
String lt[]=new String[100];
/**
 * dc is the selected account index within the current service. mdc is the main menu position kept
 * across menu rebuilds. max is the current message length limit.
 */
int dr,max;int dc=0;int mdc=0;
String rmt,nt,lsms;String v0,v1,v2,v3,v4,v5,v6,v7,v8;
/**
 * These are account counts per service, recorded by getsize and read by getint as the loop bound
 * when lists are rewritten.
 */
private int size1=0,size2=0,size3=0,size4=0,size5=0,size6=0,size7=0,size8=0;
List acc;
/**
 * These are slash-terminated lists per service: usernames, passwords (suffix p), remaining counts
 * (r1 to r8) and times (t1 to t8).
 */
String vt,vtp,mb,mbp,vn,vnp,lf,lfp,dl,dlp,svn,svnp,al,alp,gq,gqp,r1,r2,r3,r4,r5,r6,r7,r8,t1,t2,t3,t4,t5,t6,t7,t8;
urlencode _urlencode = new urlencode();
Display display = null;List menu = null;Form ResultForm = null;Form inputForm = null;Form captchaform = null;
public ChoiceGroup tv = null;public ChoiceGroup sigt = null;public ChoiceGroup mn;public ChoiceGroup dk = null;public List usn = null;
public ChoiceGroup svtd = null;public ChoiceGroup vib = null;private ChoiceGroup smsType = null;
StringSpliter _split = new StringSpliter();
/**
 * mPreferences holds the signature, used numbers and cookie. luu holds options, lac accounts, lv
 * menu visibility and server URLs, slast remaining counts and times, and ss the last account,
 * service, SMS and start time.
 */
Preferences mPreferences = null;Preferences luu = null;Preferences lac = null;Preferences lv = null;Preferences slast = null;
/**
 * shown is the displayable last passed to show(), compared there to skip redundant setCurrent
 * calls.
 */
Preferences ss=null;Image im,a_img;Displayable shown;public StringItem statusLabel;
TextField captcha = null;TextField input = null;TextField acode = null;TextField sr1 = null;TextField sr2 = null;
TextField sr3 = null;TextField sr4 = null;TextField sr5 = null;Command checkCmd,pCmd,BackMenu,backCmd,sendCmd,stopCmd,saveCmd,exitCmd,
aboutCmd,clearCmd,optCmd,signCmd,insertCmd,editCmd,vopt,AddCmd,savesign,delac,svch,paid,sendC,ul,ls;

	/**
	 * Loads every persisted value with defaults, then builds the command set for the chosen
	 * language.
	 */
	public TinhTeSMS()
	{
		// Exceptions while opening the stores are ignored so that construction continues.
		try
		{
			mPreferences = new Preferences("preferences");
			luu					= new Preferences("luu");
			lac					= new Preferences("lac");
			lv					= new Preferences("lv");
			slast				= new Preferences("slast");
			ss					= new Preferences("ss");
		}
		catch (RecordStoreException e)
		{
		}
		
		// Options are stored as "0" or "1" strings. ntv "1" selects English labels throughout.
		ntv=loadPref(luu,"ntv","0");
		isbb=loadPref(luu,"isbb","0");
		cm=loadPref(luu,"cm","1");
		pm=loadPref(luu,"pm","1");
		c_s=loadPref(luu,"cs","1");
		wc=loadPref(luu,"wc","1");
		dur=loadPref(luu,"dur","1");
		sig=loadPref(luu,"sig","1");
		ms=loadPref(luu,"ms","1");
		um=loadPref(luu,"um","1");
	    bt=loadPref(luu,"bt","0");
		chm=loadPref(luu,"ch","1");
		server=loadPref(luu,"Server",df);
		// "TinhTeSMS" in lastacc means that no last account is set, which startApp, mainMenu and
		// loadlast all test for.
		lastacc=loadPref(ss,"lastacc","TinhTeSMS");
		lastservice=loadPref(ss,"lastservice","7");
		lsms=loadPref(ss,"sms","");
		lastime=loadPref(ss,"lastime","00:00");
		r1=loadPref(slast,"r1","");r2=loadPref(slast,"r2","");r3=loadPref(slast,"r3","");
		r4=loadPref(slast,"r4","");r5=loadPref(slast,"r5","");r6=loadPref(slast,"r6","");
		r7=loadPref(slast,"r7","");r8=loadPref(slast,"r8","");
		t1=loadPref(slast,"t1","");t2=loadPref(slast,"t2","");t3=loadPref(slast,"t3","");
		t4=loadPref(slast,"t4","");t5=loadPref(slast,"t5","");t6=loadPref(slast,"t6","");
		t7=loadPref(slast,"t7","");t8=loadPref(slast,"t8","");
		// v0 to v8 control which entries the main menu shows: v0 is the last account, and v1 to v8
		// are the services in menu order.
		v0=loadPref(lv,"v0","1");v1=loadPref(lv,"v1","1");v2=loadPref(lv,"v2","1");
		v3=loadPref(lv,"v3","1");v4=loadPref(lv,"v4","1");v5=loadPref(lv,"v5","1");
		v6=loadPref(lv,"v6","1");v7=loadPref(lv,"v7","1");v8=loadPref(lv,"v8","1");
		s1=loadPref(lv,"s1","http://server1.example/");s2=loadPref(lv,"s2","http://server2.example/sms/");
		s3=loadPref(lv,"s3","http://server3.example/");s4=loadPref(lv,"s4","http://server4.example/sms/");s5=loadPref(lv,"s5","http://server5.example/");
		
		vt=loadPref(lac,"vt","");vtp=loadPref(lac,"vtp","");
		vn=loadPref(lac,"vn","");vnp=loadPref(lac,"vnp","");
		mb=loadPref(lac,"mb","");mbp=loadPref(lac,"mbp","");
		dl=loadPref(lac,"dl","");dlp=loadPref(lac,"dlp","");
		lf=loadPref(lac,"lf","");lfp=loadPref(lac,"lfp","");
		al=loadPref(lac,"al","");alp=loadPref(lac,"alp","");
		svn=loadPref(lac,"svn","");svnp=loadPref(lac,"svnp","");
		gq=loadPref(lac,"gq","");gqp=loadPref(lac,"gqp","");

		sign = loadPref(mPreferences,"sign","");
		p1 = loadPref(mPreferences,"p1","0");p2 = loadPref(mPreferences,"p2","0");p3 = loadPref(mPreferences,"p3","0");
		p4 = loadPref(mPreferences,"p4","0");p5 = loadPref(mPreferences,"p5","0");p6 = loadPref(mPreferences,"p6","0");
		p7 = loadPref(mPreferences,"p7","0");p8 = loadPref(mPreferences,"p8","0");p9 = loadPref(mPreferences,"p9","0");
		p10 = loadPref(mPreferences,"p10","0");
		lastcookie = loadPref(mPreferences,"lastcookie","");cookie=lastcookie;
		// refresh must run before any screen is built, because screens attach these Command
		// objects and commandAction matches them by reference.
		refresh();
		try
		{
		// The image is shown on the About form. If loading fails, a_img stays null.
		a_img = Image.createImage("/3.png");
		}
		catch (Exception e)
		{
		}
	}

    /**
     * Runs its body only while display is null, so a resume after pauseApp does not rebuild the
     * screens.
     */
    public void startApp() throws MIDletStateChangeException
	{
	if (display == null)
   	{display = Display.getDisplay(this);get();
	// stamp has the form "HH:mm dd-MM-yyyy". Characters 0-1 are the hour and characters 6-7 the
	// day of month. For example, a last time of "23:50 02-10-2010" against "00:10 03-10-2010"
	// differs in both, so both resets run.
	String stamp=currentTime();
    // hour changed since the last run
    if (lastime.length()> 2)
    {if(!eq(lastime.substring(0,2),stamp.substring(0,2)))
    {reset(3); gv(slast);r3=loadPref(slast,"r3","");}}
    // day changed since the last run
    if (lastime.length()> 10)
    {if(!eq(lastime.substring(6,8),stamp.substring(6,8)))
    {reset(1); reset(2);reset(4);reset(6);reset(7);reset(8);gv(slast);r1=loadPref(slast,"r1","");
     r2=loadPref(slast,"r2","");r4=loadPref(slast,"r4","");r5=loadPref(slast,"r5","");
     r6=loadPref(slast,"r6","");r7=loadPref(slast,"r7","");r8=loadPref(slast,"r8","");}}
    loadlast();
    save_last_time();
	// Shows the main menu when there is no last account or when its remaining count starts with
	// "0". Otherwise it opens the compose form directly.
	if(eq(rmt.substring(0,1),"0")|eq(lastacc,"TinhTeSMS"))mainMenu();
	else
	sms();
	}
	}

    public void pauseApp() {}
    public void destroyApp(boolean unconditional) {notifyDestroyed();}

	/**
	 * Returns defaultValue when the store has no entry for key.
	 */
	private String loadPref(Preferences prefs, String key, String defaultValue)
	{
        String value;
        value = prefs.get(key);
        if (value == null) value = defaultValue;
        return value;
	}

	 /**
	  * Writes the store, ignoring storage errors.
	  */
	 public void gv(Preferences prefs) {try{prefs.save();}catch (RecordStoreException e){}}

	/**
	 * The argument is overwritten: dur "1" gives 200 ms, "2" gives 500 ms, and anything else gives
	 * 0.
	 */
	public void vibrate(int dr)
	{if(eq(dur,"1"))dr=200;else if(eq(dur,"2"))dr=500;else dr=0;
	display.vibrate(dr);
	}

	/**
	 * Recreates every command in English (ntv "1") or Vietnamese. Screens built before a call keep
	 * the old objects, which commandAction will not match.
	 */
	public void refresh()
	{    if(eq(ntv,"1"))   {ul     = new Command("Use",Command.OK,0);
							BackMenu = new Command("Back",Command.BACK, 9);
							backCmd  = new Command("Back", Command.BACK,8);
							sendC    = new Command("Send", Command.OK,0);
							sendCmd  = new Command("Send", Command.OK,0);
							pCmd     = new Command("Used Numbers", Command.OK,1);
							checkCmd = new Command("Check Account", Command.OK,2);
							insertCmd= new Command("Insert signature", Command.OK,3);
							ls       = new Command("Last SMS",Command.OK,4);
							clearCmd = new Command("Clear Field", Command.OK,5);
							svch     = new Command("Choose server", Command.OK,7);
							paid     = new Command("Paid/Free",Command.OK,6);
							stopCmd  = new Command("Back", Command.BACK, 1);
							aboutCmd = new Command("About", Command.OK,4);
							signCmd  = new Command("Signature", Command.OK,3);
							optCmd   = new Command("Option", Command.OK,2);
							vopt     = new Command("Advanced", Command.OK,2);
							exitCmd  = new Command("Exit", Command.EXIT,6);
							AddCmd   = new Command("Add",Command.OK,2);
			                editCmd  = new Command("Edit",Command.OK,3);
							delac    = new Command("Delete",Command.OK,4);
							saveCmd  = new Command("Save", Command.OK,0);
							savesign = new Command("Save", Command.OK,0);
							}
			else        {	ul     = new Command("Dùng",Command.OK,0);
							BackMenu = new Command("Tr\u01a1\u0309 la\u0323i",Command.BACK, 8);
							backCmd  = new Command("Tr\u01a1\u0309 la\u0323i", Command.BACK,8);
							sendCmd  = new Command("G\u01b0\u0309i", Command.OK,0);
							sendC    = new Command("G\u01b0\u0309i", Command.OK,0);
							pCmd     = new Command("Sô\u0301 \u0111ã dùng", Command.OK,1);
							checkCmd = new Command("Ki\u00ea\u0309m tra t\u00e0i khoa\u0309n", Command.OK,2);
							insertCmd= new Command("Ch\u00e8n ch\u01b0\u0303 k\u00fd", Command.OK,3);
							ls       = new Command("Tin \u0111\u00e3 g\u01b0\u0309i",Command.OK,4);
							clearCmd = new Command("X\u00f3a n\u00f4\u0323i dung", Command.OK,5);
							paid     = new Command("Paid/Free",Command.OK,6);
							svch     = new Command("Cho\u0323n server", Command.OK,7);
							stopCmd  = new Command("Tr\u01a1\u0309 la\u0323i", Command.BACK, 1);
							aboutCmd = new Command("Thông tin", Command.OK,4);
							signCmd  = new Command("Ch\u01b0\u0303 k\u00fd", Command.OK,3);
							optCmd   = new Command("C\u00e0i \u0111\u0103\u0323t", Command.OK,2);
							vopt     = new Command("C\u00e0i \u0111\u0103\u0323t n\u00e2ng cao", Command.OK,2);
							exitCmd  = new Command("Tho\u00e1t", Command.EXIT,6);
							AddCmd   = new Command("Th\u00eam",Command.OK,2);
			                editCmd  = new Command("S\u01b0\u0309a",Command.OK,3);
							delac    = new Command("X\u00f3a",Command.OK,4);
							saveCmd  = new Command("L\u01b0u", Command.OK,0);
							savesign = new Command("L\u01b0u", Command.OK,0);
							}
	}

    /**
     * Calls loadlast first so that the last-account label "name[remaining]" shows current values.
     * It also resets dc so the next account list starts at the top.
     */
    void mainMenu()
    {loadlast();
     dc=0;refresh();menu = new List("TinhTeSMS",Choice.IMPLICIT);
     if(eq(v0,"1")&&!(eq(lastacc,"TinhTeSMS")))add(menu,lastacc+"["+rmt+"]");
	 if(eq(v1,"1"))add(menu,d7);
	 if(eq(v2,"1"))add(menu,d1);
     if(eq(v3,"1"))add(menu,d2);
	 if(eq(v4,"1"))add(menu,d3);
	 if(eq(v5,"1"))add(menu,d4);
	 if(eq(v6,"1"))add(menu,d5);
	 if(eq(v7,"1"))add(menu,d6);
	 if(eq(v8,"1"))add(menu,d8);
     // Restores the previous menu position only if that index still exists after the visibility
     // filters.
     if(menu.size()>mdc)menu.setSelectedIndex(mdc,true);
	 add(menu,optCmd); add(menu,signCmd); add(menu,aboutCmd); add(menu,exitCmd);
     Now="Main"; 
	}

    /**
     * Selects a service by number, 1 to 8. It sets dv to its display name and splits its four
     * slash lists into la, lp, lr and lt. Other numbers leave everything unchanged.
     */
    public void selectService(int i)
	{
	if(i==1)
	{dv=d1;la=split(vn);lp=split(vnp);lr=split(r1);lt=split(t1);}
	else if(i==2)
	{dv=d2;la=split(mb);lp=split(mbp);lr=split(r2);lt=split(t2);}
	else if(i==3)
	{dv=d3;la=split(dl);lp=split(dlp);lr=split(r3);lt=split(t3);}
	else if(i==4)
	{dv=d4;la=split(lf);lp=split(lfp);lr=split(r4);lt=split(t4);}
	else if(i==5)
	{dv=d5;la=split(al);lp=split(alp);lr=split(r5);lt=split(t5);}
    else if(i==6)
	{dv=d6;la=split(svn);lp=split(svnp);lr=split(r6);lt=split(t6);}
	else if(i==7)
	{dv=d7;la=split(vt);lp=split(vtp);lr=split(r7);lt=split(t7);}
	else if(i==8)
	{dv=d8;la=split(gq);lp=split(gqp);lr=split(r8);lt=split(t8);}
	}

    /**
     * With x == 1 it adds Add/Edit/Delete/Back and shows the list. With x == 0 it only builds the
     * list and records its size, which get and loadlast use for background loading.
     */
    public void loadAccounts(int s,int x)
    {selectService(s);
	 service=""+ s;acc = new List(dv,Choice.IMPLICIT,la,null);
	 // Preselects dc only when it lies strictly inside the list built from la.
	 if (dc>0&&dc<acc.size()-1)acc.setSelectedIndex(dc,true);
     // Drops the final element that split produced from the account list.
     acc.delete(acc.size()-1);
	 if(x==1)
	 {add(acc, AddCmd);if(acc.size()>0){add(acc,editCmd);add(acc,delac);}add(acc,BackMenu);}
	 // Resets to free mode, and sets Now to "sv" so that selecting a list item routes to useacc.
	 money="0";Now = "sv";
	 getsize(s);
    }

	/**
	 * Returns the account count of the current service, or 0 for an unknown service string.
	 */
	private int getint()
	{
	int x=0;
	if(eq(service,"1"))x=size1;
	if(eq(service,"2"))x=size2;
	if(eq(service,"3"))x=size3;
	if(eq(service,"4"))x=size4;
	if(eq(service,"5"))x=size5;
	if(eq(service,"6"))x=size6;
	if(eq(service,"7"))x=size7;
	if(eq(service,"8"))x=size8;
	return x;
	}

	/**
	 * Stores remaining count s and time b for account dc, unless s is null, empty or a single
	 * space, or b is empty. It then rewrites the first getint() entries as slash lists. Example:
	 * lr {"5","3"}, dc 1, s "2" gives "5/2/".
	 */
	public void save_remain_time(String s,String b)
	{rmp="";tmp="";
	int w= dc;
	if(s!=null&&s.length()>=1&&!eq(s," ")&&b.length()!=0)
	{lr[w]=s;lt[w]=b;}
	for(int i=0;i<=getint()-1;i++)
	{rmp+=lr[i]+'/';tmp+=lt[i]+'/';}
	if(eq(service,"1"))
	{r1=rmp; slast.put("r1",r1);t1=tmp; slast.put("t1",t1);}
	else if(eq(service,"2"))
	{r2=rmp; slast.put("r2",r2);t2=tmp; slast.put("t2",t2);}
	else if(eq(service,"3"))
	{r3=rmp; slast.put("r3",r3);t3=tmp; slast.put("t3",t3);}
	else if(eq(service,"4"))
	{r4=rmp; slast.put("r4",r4);t4=tmp; slast.put("t4",t4);}
	else if(eq(service,"5"))
	{r5=rmp; slast.put("r5",r5);t5=tmp; slast.put("t5",t5);}
	else if(eq(service,"6"))
	{r6=rmp; slast.put("r6",r6);t6=tmp; slast.put("t6",t6);}
	else if(eq(service,"7"))
	{r7=rmp; slast.put("r7",r7);t7=tmp; slast.put("t7",t7);}
	else if(eq(service,"8"))
	{r8=rmp; slast.put("r8",r8);t8=tmp; slast.put("t8",t8);}
	gv(slast);
	}

    /**
     * mode 1 is a final result: it vibrates and offers Back and Exit. Other modes show only
     * stopCmd, which returns to the compose form. Now "rs" sends back() to the compose form as
     * well.
     */
    public void Result(String title, String text,int mode)
	{
	ResultForm = new Form("");ResultForm.setTitle(title);ResultForm.append(text);
	if (mode == 1){vibrate(dr);add(ResultForm, backCmd);add(ResultForm, exitCmd);}
	else  add(ResultForm, stopCmd);Now="rs";
	}

	/**
	 * Services 1, 2, 3, 4 and 8 switch the username field to phone-number input. The others accept
	 * URL-style text.
	 */
	public void add()
     {inputForm = new Form(dv);
	  input  = new TextField("User:", "", 30, TextField.URL);
	  acode  = new TextField("Pass:", "", 30, TextField.PASSWORD);
      if(eq(service,"1")||eq(service,"2")||eq(service,"3")||eq(service,"4")||eq(service,"8"))
      input.setConstraints(TextField.PHONENUMBER);
      add(inputForm,backCmd);add(inputForm,saveCmd);
	  add(inputForm, input);add(inputForm, acode);Now="add";
	 }

    /**
     * The list index w matches la directly, because commands do not occupy list items.
     */
    private void edit()
     {Form z=new Form(dv);
     int w=selectedIndex(null,acc);
	  input  = new TextField("User:", la[w], 30, TextField.URL);
	  acode  = new TextField("Pass:", lp[w], 30, TextField.PASSWORD);
	  add(z,backCmd); add(z,saveCmd);add(z, input);add(z, acode);Now="edit";
	 }

	/**
	 * Free-mode limits are fixed per service. Services 5 and 6 subtract the account name length,
	 * so service 5 with name "abc" gives 157. Paid mode allows 160. Any other money value leaves
	 * max unchanged.
	 */
	public void setmax()
    {if(eq(money,"0"))
     {if(eq(service,"1"))
      max=100;
      else if(eq(service,"2"))
	  max=138;
      else if(eq(service,"3"))
	  max=130;
      else if(eq(service,"4"))
	  max=140;
      else if(eq(service,"5"))
      max=160-TinhTeSMSacc.length();
	  else if(eq(service,"6"))
      max=125-TinhTeSMSacc.length();
	  else if(eq(service,"7"))
	  max=160;
	  else if(eq(service,"8"))
	  max=143;
      }
      else if(eq(money,"1"))
      max=160;
    }

    /**
     * Shows typed/limit. In half-QWERTY mode (isbb "1") the label goes on wrm, because sms()
     * cleared the label of acode.
     */
    private void updateCount()
    {int w=acode.size();
      if(eq(isbb,"1"))
     wrm.setLabel("SMS("+w+"/"+max+"):");
     else
     acode.setLabel("SMS("+w+"/"+max+"):");
    }

    /**
     * Restores the last account: it rebuilds that service's list, finds lastacc in la, and copies
     * its password, remaining count and time. If no name matches, dc keeps its previous value. An
     * empty list sets dc to 0.
     */
    public void loadlast()
     {money="0"; TinhTeSMSacc = lastacc;
     if(eq(lastacc,"TinhTeSMS"))
      {TinhTeSMSpass="";
       rmt="0";nt="0";
       }
      else
      {service=lastservice;
       if(eq(service,"1"))	loadAccounts(1,0);
       else if(eq(service,"2")) loadAccounts(2,0);
	   else if(eq(service,"3"))	loadAccounts(3,0);
       else if(eq(service,"4")) loadAccounts(4,0);
       else if(eq(service,"5"))	loadAccounts(5,0);
       else if(eq(service,"6")) loadAccounts(6,0);
       else if(eq(service,"7"))	loadAccounts(7,0);
	   else if(eq(service,"8")) loadAccounts(8,0);
       // setmax here uses the free-mode value, because money was set to "0" above.
       setmax();boolean b=true;
       if(acc.size()>0)
      {for(int i=0;b;i++)
       {if(eq(lastacc,la[i]))
        {dc=i;b=false;}else if(i==acc.size()-1){i=0;b=false;}
        }acc.setSelectedIndex(dc,true);}else dc=0;
       TinhTeSMSpass=lp[dc];rmt=lr[dc];nt=lt[dc];
     }}

    /**
     * Records the current time as the start time, which the next startApp compares against.
     */
    public void save_last_time(){lastime=currentTime(); ss.put("lastime",lastime);gv(ss);}

	/**
	 * Appends the new account to the end of each slash list for the service. Its remaining count
	 * starts at "0" and its time at "00:00". loadAccounts then re-splits the lists and shows them
	 * again.
	 */
	private void save_add()
     {if(input.size()==0|(acode.size()==0)){errorMessage("Please type username and password");}
    else	 {String s = input.getString()+"/",p="0/",a=acode.getString()+"/",t="00:00/";
             if(eq(service,"1"))
		    {vn+=s; vnp+=a;r1+=p;t1+=t;lac.put("vn",vn);lac.put("vnp",vnp);slast.put("r1",r1);slast.put("t1",t1);loadAccounts(1,1);}
		     else if(eq(service,"2"))
		    {mb+=s; mbp+=a;r2+=p;t2+=t;lac.put("mb",mb);lac.put("mbp",mbp);slast.put("r2",r2);slast.put("t2",t2);loadAccounts(2,1);}
		     else if(eq(service,"3"))
		    {dl+=s; dlp+=a;r3+=p;t3+=t;lac.put("dl",dl);lac.put("dlp",dlp);slast.put("r3",r3);slast.put("t3",t3);loadAccounts(3,1);}
		     else if(eq(service,"4"))
		    {lf+=s; lfp+=a;r4+=p;t4+=t;lac.put("lf",lf);lac.put("lfp",lfp);slast.put("r4",r4);slast.put("t4",t4);loadAccounts(4,1);}
		     else if(eq(service,"5"))
		    {al+=s; alp+=a;r5+=p;t5+=t;lac.put("al",al);lac.put("alp",alp);slast.put("r5",r5);slast.put("t5",t5);loadAccounts(5,1);}
		     else if(eq(service,"6"))
		    {svn+=s;svnp+=a;r6+=p;t6+=t;lac.put("svn",svn);lac.put("svnp",svnp);slast.put("r6",r6);slast.put("t6",t6);loadAccounts(6,1);}
		     else if(eq(service,"7"))
		    {vt+=s;vtp+=a;r7+=p;t7+=t;lac.put("vt",vt);lac.put("vtp",vtp);slast.put("r7",r7);slast.put("t7",t7);loadAccounts(7,1);}
			 else if(eq(service,"8"))
		    {gq+=s; gqp+=a;r8+=p;t8+=t;lac.put("gq",gq);lac.put("gqp",gqp);slast.put("r8",r8);slast.put("t8",t8);loadAccounts(8,1);}
			 // Both stores are saved only when an account was appended.
			 gv(lac);gv(slast);}
     }

    /**
     * x == 1 deletes the selected account and x == 0 replaces it with the form contents. The new
     * values go into the arrays, which are then rebuilt into slash lists.
     */
    private void save_change(int x)
     {boolean ok =false;dmp="";tmp="";rmp="";ts="";
       int w=selectedIndex(null,acc);
       if(x==1)
       {if(dc>0)dc--;if(eq(la[w],lastacc)){lastacc="TinhTeSMS";ss.put("lastacc",lastacc);gv(ss);}
        la[w]= "";ok = true;
       }
       else if(x==0)
       {if(input.size()==0|(acode.size()==0))
       {errorMessage("Please type username and password");ok = false;}
       else{la[w]=input.getString();lp[w]=acode.getString();lr[w]="0";lt[w]="00:00";ok = true;}}
       
       // Entries with blank names are skipped, which drops a deleted account together with its
       // password, count and time. Example: la {"a","b","c"} with index 1 deleted gives "a/c/".
       if(ok)
       {for(int i=0;i<=getint()-1;i++)
        {if(la[i].length()!=0)
         {dmp+=la[i]+'/';	tmp+=lp[i]+'/';rmp+=lr[i]+'/';ts+=lt[i]+'/';}}
        if(eq(service,"1"))
        {vn=dmp;vnp=tmp;r1=rmp;t1=ts;lac.put("vn",vn);lac.put("vnp",vnp);slast.put("r1",r1);slast.put("t1",t1);loadAccounts(1,1);}
	    else if(eq(service,"2"))
		{mb=dmp;mbp=tmp;r2=rmp;t2=ts;lac.put("mb",mb);lac.put("mbp",mbp);slast.put("r2",r2);slast.put("t2",t2);loadAccounts(2,1);}
		 else if(eq(service,"3"))
        {dl=dmp;dlp=tmp;r3=rmp;t3=ts;lac.put("dl",dl);lac.put("dlp",dlp);slast.put("r3",r3);slast.put("t3",t3);loadAccounts(3,1);}
	     else if(eq(service,"4"))
		{lf=dmp;lfp=tmp;r4=rmp;t4=ts;lac.put("lf",lf);lac.put("lfp",lfp);slast.put("r4",r4);slast.put("t4",t4);loadAccounts(4,1);}
	     else if(eq(service,"5"))
		{al=dmp;alp=tmp;r5=rmp;t5=ts;lac.put("al",al);lac.put("alp",alp);slast.put("r5",r5);slast.put("t5",t5);loadAccounts(5,1);}
	     else if(eq(service,"6"))
		{svn=dmp;svnp=tmp;r6=rmp;t6=ts;lac.put("svn",svn);lac.put("svnp",svnp);slast.put("r6",r6);slast.put("t6",t6);loadAccounts(6,1);}
	     else if(eq(service,"7"))
		{vt=dmp;vtp=tmp;r7=rmp;t7=ts;lac.put("vt",vt);lac.put("vtp",vtp);slast.put("r7",r7);slast.put("t7",t7);loadAccounts(7,1);}
		 else if(eq(service,"8"))
		{gq=dmp;gqp=tmp;r8=rmp;t8=ts;lac.put("gq",gq);lac.put("gqp",gqp);slast.put("r8",r8);slast.put("t8",t8);loadAccounts(8,1);}
		gv(lac);gv(slast);}
     }

     /**
      * Only changed keys are written, but the store is saved on every call.
      */
     public void save_last_acc()
         {
          if(!eq(lastacc,TinhTeSMSacc)){lastacc=TinhTeSMSacc; ss.put("lastacc",lastacc);}
          if(!eq(lastservice,service)){lastservice=service; ss.put("lastservice",lastservice);}
          gv(ss);
         }

	private void save_sign()
     {mPreferences.put("sign",input.getString());sign=input.getString();gv(mPreferences);mainMenu();}

	/**
	 * Saves the options screen (Now "option") or the advanced screen (Now "vc"). The checkbox
	 * indexes here follow the order in which option() and vc() append their entries.
	 */
	private void so()
    {if(eq(Now,"option"))
     {luu.put("Server",svtd.getString(selectedIndex(svtd,null)));server=svtd.getString(selectedIndex(svtd,null));
     // Language entry 0 is Vietnamese, so it maps to ntv "0".
     if(tv.isSelected(0))ntv="0";else ntv="1";luu.put("ntv",ntv);
	 if(dk.isSelected(0))isbb="1";else isbb="0";luu.put("isbb",isbb);
	 if(dk.isSelected(1))wc="1";else wc="0";luu.put("wc",wc);
	 if(dk.isSelected(2))bt="1";else bt="0";luu.put("bt",bt);
	 if(dk.isSelected(3))c_s="1";else c_s="0";luu.put("cs",c_s);
	 if(dk.isSelected(4))cm="1";else cm="0";luu.put("cm",cm);
	 if(dk.isSelected(5))pm="1";else pm="0";luu.put("pm",pm);
	 if(dk.isSelected(6))ms="1";else ms="0";luu.put("ms",ms);
	 if(dk.isSelected(7))um="1";else um="0";luu.put("um",um);
	 if(dk.isSelected(8))chm="1";else chm="0";luu.put("ch",chm);
	 if(vib.isSelected(0))dur="0";else if(vib.isSelected(1))dur="1";else dur="2";luu.put("dur",dur);
	 if(sigt.isSelected(0))sig="0";else if(sigt.isSelected(1))sig="1";else sig="2";luu.put("sig",sig);
	 gv(luu);
	 mainMenu();
     }
    else if(eq(Now,"vc"))
     {if(mn.isSelected(0))v0="1";else v0="0";lv.put("v0",v0);
	  if(mn.isSelected(1))v1="1";else v1="0";lv.put("v1",v1);
	  if(mn.isSelected(2))v2="1";else v2="0";lv.put("v2",v2);
	  if(mn.isSelected(3))v3="1";else v3="0";lv.put("v3",v3);
	  if(mn.isSelected(4))v4="1";else v4="0";lv.put("v4",v4);
	  if(mn.isSelected(5))v5="1";else v5="0";lv.put("v5",v5);
	  if(mn.isSelected(6))v6="1";else v6="0";lv.put("v6",v6);
	  if(mn.isSelected(7))v7="1";else v7="0";lv.put("v7",v7);
	  if(mn.isSelected(8))v8="1";else v8="0";lv.put("v8",v8);
	  
	  s1=sr1.getString();lv.put("s1",s1);
	  s2=sr2.getString();lv.put("s2",s2);
	  s3=sr3.getString();lv.put("s3",s3);
	  s4=sr4.getString();lv.put("s4",s4);
	  s5=sr5.getString();lv.put("s5",s5);
	  gv(lv);
	  // After the advanced settings are saved, the options screen is rebuilt so that it shows the
	  // new server list.
	  Now="option";option();
     }
    }

    /**
     * Reopens the account list of the service named by dv, with its management commands.
     */
    private void loadAll()
	{if(eq(dv,d1))loadAccounts(1,1);if(eq(dv,d2))loadAccounts(2,1);if(eq(dv,d3))loadAccounts(3,1);
	if(eq(dv,d4))loadAccounts(4,1);if(eq(dv,d5))loadAccounts(5,1);if(eq(dv,d6))loadAccounts(6,1);
	if(eq(dv,d7))loadAccounts(7,1);if(eq(dv,d8))loadAccounts(8,1);
	}


	/**
	 * Overwrites key with x copies of c. For example, x 2 and c "5" gives "5/5/". It does nothing
	 * when x is 0 or the current value has at most one character. Only the store is written;
	 * callers reload the field from it.
	 */
	public void getfull(int x,String key,String value,String c)
	{dmp="";
    if(x>0&&value.length()>1){for(int i=0;i<=x-1;i++)dmp+=c+"/";value=dmp;slast.put(key,value);}
	}

	/**
	 * Builds each listed service's account list so that getsize fills the counters that reset
	 * needs. Service 5 is not loaded here.
	 */
	public void get()
	{loadAccounts(1,0);loadAccounts(2,0);loadAccounts(3,0);loadAccounts(4,0);
	loadAccounts(6,0);loadAccounts(7,0);loadAccounts(8,0);
	}

    /**
     * Refills the remaining counts of service i only when a last account exists. Services 1 and 7
     * get "10", service 8 "20", service 6 "3", and services 2, 3 and 4 "5".
     */
    public void reset(int i)
    {if(!eq(lastacc,"TinhTeSMS"))
     {if (i==3)
      {getfull(size3,"r3",r3,"5");selectService(3);}
      else if (i==1)
      {getfull(size1,"r1",r1,"10");selectService(1);}
	  else if (i==2)
      {getfull(size2,"r2",r2,"5");selectService(2);}
	  else if (i==4)
      {getfull(size4,"r4",r4,"5");selectService(4);}
	  else if (i==6)
      {getfull(size6,"r6",r6,"3");selectService(6);}
	  else if (i==7)
      {getfull(size7,"r7",r7,"10");selectService(7);}
	  else if (i==8)
      {getfull(size8,"r8",r8,"20");selectService(8);}
     }
    }

	/**
	 * Routes Back by the current screen. From the compose form it goes to the account list unless
	 * the "back to main menu" option bt is set. From any unlisted screen it returns to the compose
	 * form.
	 */
	private void back()
    {
        if(eq(Now,"vc"))
        {Now="option";option();}
        else if(eq(Now,"edit")||eq(Now,"add"))
        loadAll();
        else if(eq(Now,"sms"))
        {if(eq(bt,"0"))loadAll();else mainMenu();}
        else{display.setCurrent(inputForm);Now="sms";}
     }
	
	/**
	 * Builds "HH:mm dd-MM-yyyy" with zero padding. For example, 9:05 on 3 October 2010 gives
	 * "09:05 03-10-2010".
	 */
	public String currentTime()
	{String s="";
    long hour,min,day,month;
    hour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    min=Calendar.getInstance().get(Calendar.MINUTE);
	day=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	month=Calendar.getInstance().get(Calendar.MONTH)+1;
	if(hour<10) s="0"+hour; else s=""+hour;
	if(min<10) s+=":0"+min; else s+=":"+min;
	if(day<10) s+=" 0"+day;else s+=" "+day;
    if(month<10)s+="-0"+month;else s+="-"+month;
    s+="-"+Calendar.getInstance().get(Calendar.YEAR);
    return s;
	}

    /**
     * Builds the compose form for the current account. max must already be set by setmax.
     */
    public void sms()
	{inputForm = new Form(dv+": "+TinhTeSMSacc);sigt = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
     input  = new TextField("", "", 20, TextField.PHONENUMBER);remain = new StringItem("", rmt+" sms");
	 statusLabel = new StringItem("", nt);smsType = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
	 if(eq(ntv,"1"))
      {remain.setLabel("You have:");statusLabel.setLabel("Time:");smsType.setLabel("SMS type:");
       add(smsType, "Paid sms");input.setLabel("Recipient:"); 
       sigt.setLabel("Signature");add(sigt, "Start of sms");add(sigt, "End of sms");add(sigt, "Manual");
	  }
     else
     {remain.setLabel("Ba\u0323n có:");statusLabel.setLabel("Thơ\u0300i gian:");smsType.setLabel("Loa\u0323i tin:");
      add(smsType, "Tra\u0309 ti\u00ea\u0300n");input.setLabel("Ng\u01b0\u01a1\u0300i nh\u00e2\u0323n:");sigt.setLabel("Ch\u01b0\u0303 k\u00fd");
      add(sigt, "\u00d0\u00e2\u0300u tin");add(sigt, "Cu\u00f4\u0301i tin");add(sigt, "Ch\u00e8n b\u0103\u0300ng tay");
      }
      
      if(eq(money,"1"))selectItem(smsType,0);
      // With the signature added automatically (sig "0" or "1") and non-empty, the text limit
      // shrinks by its length. For example, 160 with a 3-character signature gives 157.
      if(eq(sig,"2")||sign.length()==0)
      acode = new TextField("SMS("+max+"):", "", max, TextField.ANY);
      else
      {max=max-sign.length();acode   = new TextField("SMS("+max+"):", "", max, TextField.ANY);}

      // Optional commands appear according to the option flags saved by so().
      add(inputForm,sendCmd);
	  if(eq(chm,"1"))add(inputForm,checkCmd);
	  if(eq(um,"1"))add(inputForm,pCmd);
      if(eq(cm,"1"))add(inputForm,clearCmd);
	  if(eq(sig,"2")&&sign.length()!=0)add(inputForm,insertCmd);
      if(eq(c_s,"1"))add(inputForm,svch);
      if(eq(pm,"1"))add(inputForm,paid);
      add(inputForm,backCmd);add(inputForm,input);
      if(eq(ms,"1"))add(inputForm,ls);if(eq(isbb,"1"))
      {acode.setLabel("");wrm=new StringItem("SMS("+max+"):","");add(inputForm,wrm);}
      // Preselects the signature placement that is saved in sig.
      if(eq(sig,"0"))selectItem(sigt,0);else if(eq(sig,"1"))selectItem(sigt,1);else selectItem(sigt,2);
	  
      add(inputForm,acode);add(inputForm, remain);add(inputForm,statusLabel);
	  add(inputForm,smsType);add(inputForm,sigt);inputForm.setItemStateListener(this);
	  show(inputForm);Now = "sms";
	 	  }

	private void add(Form f,Item item){f.append(item);show(f);}

    /**
     * Lists stored numbers longer than one character, which excludes the default "0". Now "p"
     * makes a selection copy the number into the recipient field.
     */
    public void inputp()
	 {usn = new List("List Numbers:",Choice.IMPLICIT);
	 if(p1.length()>1)add(usn,p1);if(p2.length()>1)add(usn,p2);if(p3.length()>1)add(usn,p3);
	 if(p4.length()>1)add(usn,p4);if(p5.length()>1)add(usn,p5);if(p6.length()>1)add(usn,p6);
	 if(p7.length()>1)add(usn,p7);if(p8.length()>1)add(usn,p8);if(p9.length()>1)add(usn,p9);
     if(p10.length()>1)add(usn,p10);add(usn,backCmd);Now="p";
	 }

    /**
     * Keeps ten numbers, most recent first. z moves to the front and the entries ahead of it shift
     * down one. A new number pushes out the tenth. Example: {A,B,C,D,...} with z = C gives
     * {C,A,B,D,...}.
     */
    public void savep(String z)
     {String[] x ={p1,p2,p3,p4,p5,p6,p7,p8,p9,p10};
      if(!eq(z,x[0]))
     {
     if(eq(z,x[1]))x[1]=x[0];
     else if(eq(z,x[2])){x[2]=x[1];x[1]=x[0];}
	 else if(eq(z,x[3])){x[3]=x[2];x[2]=x[1];x[1]=x[0];}
     else if(eq(z,x[4])){x[4]=x[3];x[3]=x[2];x[2]=x[1];x[1]=x[0];}
     else if(eq(z,x[5])){x[5]=x[4];x[4]=x[3];x[3]=x[2];x[2]=x[1];x[1]=x[0];}
	 else if(eq(z,x[6])){x[6]=x[5];x[5]=x[4];x[4]=x[3];x[3]=x[2];x[2]=x[1];x[1]=x[0];}
	 else if(eq(z,x[7])){x[7]=x[6];x[6]=x[5];x[5]=x[4];x[4]=x[3];x[3]=x[2];x[2]=x[1];x[1]=x[0];}
	 else if(eq(z,x[8])){x[8]=x[7];x[7]=x[6];x[6]=x[5];x[5]=x[4];x[4]=x[3];x[3]=x[2];x[2]=x[1];x[1]=x[0];}
	 else {x[9]=x[8];x[8]=x[7];x[7]=x[6];x[6]=x[5];x[5]=x[4];x[4]=x[3];x[3]=x[2];x[2]=x[1];x[1]=x[0];}
     } x[0]=z;mPreferences.put("p10",x[9]);p10=x[9];mPreferences.put("p9",x[8]);p9=x[8];
     mPreferences.put("p8",x[7]);p8=x[7];mPreferences.put("p7",x[6]);p7=x[6];mPreferences.put("p6",x[5]);p6=x[5];
	 mPreferences.put("p5",x[4]);p5=x[4];mPreferences.put("p4",x[3]);p4=x[3];mPreferences.put("p3",x[2]);p3=x[2];
     mPreferences.put("p2",x[1]);p2=x[1];mPreferences.put("p1",x[0]);p1=x[0];gv(mPreferences);	}

     /**
      * Loads the selected account into the current-account fields. It clears cookie to an empty
      * string, which still lets requests go out, then sets the limit and opens the compose form.
      */
     public void useacc()
     {cookie="";int w=selectedIndex(null,acc);dc=w;TinhTeSMSacc=la[w];TinhTeSMSpass=lp[w];rmt=lr[w];nt=lt[w];setmax();sms();}


	private void clearField(){acode.delete(0,acode.size());}

	/**
	 * Appends the signature only if it still fits under max.
	 */
	public void  insertsign()
    {if(acode.size()<max-sign.length())
     acode.insert(sign,acode.size()); }

	private void editsign()
     {Form form = new Form("")	;
	  input  = new TextField("", sign, 100, TextField.ANY);if(eq(ntv,"1")){form.setTitle("Edit Signature");input.setLabel("Your sign:");}
      else {form.setTitle("S\u01b0\u0309a ch\u01b0\u0303 k\u00fd") ;input.setLabel("Ch\u01b0\u0303 k\u00fd:");}
	  add(form,BackMenu);add(form,savesign);add(form,input);
    }

    private String[] split(String s)
    {return _split.split('/',s);}

    /**
     * Records the list size for service s. loadAccounts calls it after the trailing element has
     * been removed.
     */
    public void getsize(int s){int i=acc.size(); if(s==1)size1=i;else if(s==2)size2=i;else if(s==3)size3=i;
                                                 if(s==4)size4=i;else if(s==5)size5=i;else if(s==6)size6=i;
												 if(s==7)size7=i;else if(s==8)size8=i;}
	/**
	 * Shows the image held in im with an input field. sendC then sends the typed code along with
	 * the stored request.
	 */
	public void inputcaptcha()
    {vibrate(dr);Form form = new Form("Captcha");captcha  = new TextField("", "",10, TextField.ANY);
     if(eq(ntv,"1"))captcha.setLabel("Input Captcha:");else captcha.setLabel("Nhâ\u0323p Captcha:");
     add(form,captcha);Item item = new ImageItem(null, im, ImageItem.LAYOUT_CENTER, null);
     add(form  ,item);add(form ,backCmd);add(form,sendC);Now="captcha";
    }

	private void add(ChoiceGroup group, String s)
	{group.append(s,null);
	 }
    private void add(Form f,Command c){f.addCommand(c);f.setCommandListener(this);show(f);}
    private void add(List list, String s)
	{list.append(s,null);show(list);}
	private void add(List l,Command c){l.addCommand(c);l.setCommandListener(this);show(l);}
    // a screen set current again while it is current is hidden by MicroEmulator and loses its focus
    private void show(Displayable d){if(d!=shown)display.setCurrent(shown=d);}

    /**
     * Reads the ChoiceGroup when it is non-null, otherwise the List.
     */
    public int selectedIndex(ChoiceGroup c, List l)
    {int x;if (c!= null){x = c.getSelectedIndex();}
     else{x = l.getSelectedIndex();}
     return x;}

    /**
     * a must be non-null. A null b gives false.
     */
    public boolean eq(String a,String b)
    {return a.equals(b);
	}

	private void selectItem(ChoiceGroup t,int x){t.setSelectedIndex(x, true);}

    /**
     * Entry 0 is the last account, followed by the services in main menu order, so each entry
     * index matches v0 to v8.
     */
    public void vc()
     {Form form = new Form(""); mn=new ChoiceGroup("", ChoiceGroup.MULTIPLE);
      if(eq(ntv,"1"))   {form.setTitle("Advanced Option");mn.setLabel("Main Menu");add(mn, "Last Account");}
	  else             {form.setTitle("C\u00e0i \u0111\u0103\u0323t n\u00e2ng cao");mn.setLabel("Main Menu");add(mn, "Tài khoa\u0309n cuô\u0301i");}
      add(mn, d7);add(mn, d1);add(mn, d2);add(mn, d3);add(mn, d4);add(mn, d5);add(mn, d6);add(mn, d8);

      if(eq(v0,"1"))selectItem(mn,0);if(eq(v1,"1"))selectItem(mn,1);if(eq(v2,"1"))selectItem(mn,2);
      if(eq(v3,"1"))selectItem(mn,3);if(eq(v4,"1"))selectItem(mn,4);if(eq(v5,"1"))selectItem(mn,5);
	  if(eq(v6,"1"))selectItem(mn,6);if(eq(v7,"1"))selectItem(mn,7);if(eq(v8,"1"))selectItem(mn,8);

	  sr1 = new TextField("Server 1:", s1, 100, TextField.URL);sr2 = new TextField("Server 2:", s2, 100, TextField.URL);
	  sr3 = new TextField("Server 3:", s3, 100, TextField.URL);sr4 = new TextField("Server 4:", s4, 100, TextField.URL);
	  sr5 = new TextField("Server 5:", s5, 100, TextField.URL);
      add(form, mn);
	  add(form, sr1);add(form, sr2);add(form, sr3);add(form, sr4);add(form, sr5);
	  add(form, saveCmd);add(form, backCmd);Now="vc";
     }

    /**
     * In mode "option" the form shows all settings. In mode "csv" only the server choice is shown,
     * with a listener, so picking a server saves it at once and returns to compose.
     */
    public void option()
     {Form form = new Form("");vib  =new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
      sigt =new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);dk   = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
      tv   = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);dk.append("1/2 QWERTY", null);
      if(eq(ntv,"1"))
      {form.setTitle("Option");tv.setLabel("Language");vib.setLabel("Vibrate Option");
       sigt.setLabel("Signature");dk.setLabel("Private");add(tv, "Ti\u00ea\u0301ng Vi\u00ea\u0323t");add(tv, "EngLish");
       add(vib,"Off");add(vib, "200(ms)");add(vib, "500(ms)");add(sigt, "Start of sms");add(sigt, "End of sms");
       add(sigt, "Manual");add(dk, "Words counters");add(dk, "Back to main menu");add(dk, "Server menu");
       add(dk, "Clear menu");add(dk, "Paid menu");add(dk, "Last sms");add(dk, "Used number");add(dk, "Check account");
      }
	 else {
	       form.setTitle("C\u00e0i \u0111\u0103\u0323t");vib.setLabel("Rung");sigt.setLabel("Ch\u01b0\u0303 k\u00fd");
           dk.setLabel("C\u00e0i \u0111\u0103\u0323t ri\u00eang");tv.setLabel("Ng\u00f4n ng\u01b0\u0303");add(tv, "Ti\u00ea\u0301ng Vi\u00ea\u0323t");
           add(tv, "Ti\u00ea\u0301ng Anh");add(vib, "T\u0103\u0301t");add(vib, "200(ms)");add(vib, "500(ms)");add(sigt, "\u00d0\u00e2\u0300u tin");
           add(sigt, "Cu\u00f4\u0301i tin");add(sigt, "Ch\u00e8n b\u0103\u0300ng tay");add(dk, "\u00d0\u00ea\u0301m k\u00fd t\u01b0\u0323");
		   add(dk, "V\u00ea\u0300 menu ch\u00ednh");add(dk, "Cho\u0323nServer");add(dk, "X\u00f3a n\u00f4\u0323i dung");
		   add(dk, "Tra\u0309 ti\u00ea\u0300n");add(dk, "Tin \u0111\u00e3 g\u01b0\u0309i");add(dk, "S\u00f4\u0301 \u0111\u00e3 d\u00f9ng");
		   add(dk, "Ki\u00ea\u0309m tra t\u00e0i khoa\u0309n");
      }
	  svtd = new ChoiceGroup("Server:", ChoiceGroup.EXCLUSIVE);
      add(svtd,  s1);add(svtd,  s2);add(svtd,  s3);add(svtd,  s4);add(svtd,  s5);
	  // A server is preselected only if its text equals one of the five saved URLs.
	  if(eq(server,s1))selectItem(svtd,0);else if(eq(server,s2))selectItem(svtd,1);else if(eq(server,s3))selectItem(svtd,2);
	  else if(eq(server,s4))selectItem(svtd,3);else if(eq(server,s5))selectItem(svtd,4);

      if(eq(ntv,"0"))selectItem(tv,0);else selectItem(tv,1);
      if(eq(dur,"0"))selectItem(vib,0);else if(eq(dur,"1"))selectItem(vib,1);else selectItem(vib,2);
      if(eq(sig,"0"))selectItem(sigt,0);else if(eq(sig,"1"))selectItem(sigt,1);else selectItem(sigt,2);

      if(eq(isbb,"1"))selectItem(dk,0);if(eq(wc,"1"))selectItem(dk,1);if(eq(bt,"1"))selectItem(dk,2);
      if(eq(c_s,"1"))selectItem(dk,3); if(eq(cm,"1"))selectItem(dk,4); if(eq(pm,"1"))selectItem(dk,5);
	  if(eq(ms,"1"))selectItem(dk,6); if(eq(um,"1"))selectItem(dk,7); if(eq(chm,"1"))selectItem(dk,8);

      if(eq(Now,"option"))
      {add(form, tv);add(form, vib);if(sign.length()!=0)add(form, sigt);add(form, dk);add(form, svtd);
       add(form, saveCmd);add(form, vopt);add(form, BackMenu);Now="option";
	  }
      else if(eq(Now,"csv"))
	  {add(form, svtd);form.setItemStateListener(this);add(form, backCmd);Now = "csv";}
	  }

    /**
     * Shows the saved SMS. The ul command copies it into the compose field.
     */
    private void lastsms()
     {Form form = new Form("Last SMS:");form.append(lsms);add(form, ul);add(form, backCmd);Now = "p";}

	/**
	 * Saves the current text as the last SMS when that feature is enabled.
	 */
	private void savesms(){if(eq(ms,"1"))
                            {lsms=acode.getString(); ss.put("sms",lsms);gv(ss);}
	    }


    private void about()
	 {Form form = new Form("About");form.append(a_img);
      form.append("TinhTeSMS 1.0\nPhan mem gui tin nhan mien phi qua GPRS/3G duoc phat trien boi cong dong tinhte.vn.\nNhom Tac Gia:");
      form.append("\n+MagicInfo: Author One -Team A\n -author1@mail.example");
      form.append("\n+TinhTeSMS: Author Two -Team B\n -author2@mail.example");
      form.append("\n+Code Server: Author Three -dev3 -author3@mail.example");
      form.append("\n+Hostting: Author Four -dev4 -author4@mail.example");
      form.append("\n+Loi cam on: helper1(code DecaptchaViettel), helper2(hostting), helper3 va helper4(code J2ME)...");
      form.append("\nChuc cac ban vui ve.");
      add(form, BackMenu);
     }

    /**
     * Hands the server and query to a FetcherGSMS thread, which performs the request away from the
     * UI thread.
     */
    public void getgsms(String s,String datacookie)
	{FetcherGSMS nfg = new FetcherGSMS(s,datacookie,this);nfg.start();}

    /**
     * On the compose form it updates the counter on text changes. On a paid/free or signature
     * change it recomputes max and resizes the text field. On the server screen it saves the
     * chosen server.
     */
    public final void itemStateChanged(Item t)
	{   if (eq(Now,"sms"))
	    {if(t==acode&&eq(wc,"1"))updateCount();
	    else if(t==smsType)
	    {if(smsType.isSelected(0)){money="1";setmax();}
	     else{money="0";setmax();}
	     // After a mode change, the signature length is removed from the limit again whenever the
	     // signature is added automatically.
	     if(eq(sig,"0")|eq(sig,"1"))max-=sign.length();
         updateCount();acode.setMaxSize(max);
	     }
		else if(t==sigt)
        {if(sigt.isSelected(0)){sig="0";inputForm.removeCommand(insertCmd);}
		 else if(sigt.isSelected(1)){sig="1";inputForm.removeCommand(insertCmd);}
		 else{sig="2";inputForm.addCommand(insertCmd);}
		 // This signature choice changes sig in memory only and is not saved to luu. Choosing
		 // manual placement adds the insert command.
		 setmax();if(eq(sig,"0")|eq(sig,"1"))max-=sign.length();
		 updateCount();acode.setMaxSize(max);
        }
		}
        else if(eq(Now,"csv"))
		{if(t==svtd)
	     {luu.put("Server",svtd.getString(selectedIndex(svtd,null)));server=svtd.getString(selectedIndex(svtd,null));}
		 gv(luu);Now="sms";display.setCurrent(inputForm);}
		}

	/**
	 * Explicit commands are matched first by reference. Selections on implicit lists match none of
	 * them and fall through to the Now checks at the end ("p", "sv", "Main").
	 */
	public void commandAction(Command c, Displayable d)
	{if (c == exitCmd)destroyApp(true);
	else if(c==vopt)vc();
	else if (c == BackMenu)	mainMenu();
	else if (c == aboutCmd)about();
	else if (c == paid)
	     { if(eq(money,"0")){selectItem(smsType,0);money="1";}
	        else {smsType.setSelectedIndex(0,false);money="0";}
	        // Reuses the item listener so that the limit and counter follow the toggled paid flag.
	        itemStateChanged(smsType);
	    }
	else if (c == AddCmd){add();Now="add";}
    else if (c == editCmd){edit();Now="edit";}
	else if (c == optCmd){Now = "option";option();}
	else if (c == svch){Now = "csv";option();}
    else if (c == clearCmd){clearField();itemStateChanged(acode);}
    else if (c == insertCmd)
	    {insertsign();itemStateChanged(acode);}
    else if (c==ls)lastsms();
	else if (c==ul)
         {if(lsms.length()>max)lsms=lsms.substring(0,max);
          acode.setString(lsms);itemStateChanged(acode);display.setCurrent(inputForm);Now="sms";}
	else if (c == signCmd)editsign();
    else if (c== delac)save_change(1);
    else if (c== backCmd)
         {if(eq(ms,"1")&&eq(Now,"sms")&&acode.getString().length()>20)
            savesms();
            back();
         }
	else if (c == stopCmd){ display.setCurrent(inputForm);Now="sms";}
	else if (c== sendC)
		{scaptcha=captcha.getString();captcha.setString("");
		  if(eq(ntv,"1"))
         Result("smsportal.example..", "smsportal.example Captcha...", 0);
         else
         Result("smsportal.example...", "smsportal.example Captcha...", 0);
		  if(!(eq(cookie,null)||eq(cookie,"null")||eq(cookie,"0")))
          getgsms(server,data+"&captcha="+_urlencode.encode(scaptcha)+"&cookies="+cookie);
		 }
	else if (c == sendCmd)
		{String content =_urlencode.encode(acode.getString());
		  if(input.size()>0&&acode.size()>0)
		  {if(eq(sig,"0")){content=_urlencode.encode(sign)+content;}else if(eq(sig,"1")){content+=_urlencode.encode(sign);}
           recp=input.getString();
		   data="&com=send&service="+service+"&username="+_urlencode.encode(TinhTeSMSacc)+
		         "&password="+_urlencode.encode(TinhTeSMSpass)+"&phone="+_urlencode.encode(recp)+"&content="+content;
		  if(eq(ntv,"1"))
           Result("Requesting", "Sending to: "+recp+"...", 0);
	      else
           Result("smsportal.example...", "\u00d0ang g\u01b0\u0309i \u0111\u00ea\u0301n s\u00f4\u0301: "+recp+"...", 0);
      	  if(!(eq(cookie,null)||eq(cookie,"null")||eq(cookie,"0")))
		  getgsms(server,data+"&cookies="+cookie);
		  if(eq(ms,"1"))savesms();
		  // The recipient is moved to the front of the used-number list.
		  if(eq(um,"1"))savep(recp);
		   }
	      else if(input.size()<8)inputp();
		  else
          errorMessage("Unknow number or SMS is null");	
		  }
 	else if (c == checkCmd)
	{data="&com=check&service="+service+"&username="+_urlencode.encode(TinhTeSMSacc)+
		  "&password="+_urlencode.encode(TinhTeSMSpass);
	  if(eq(ntv,"1"))Result("Requesting", "Checking account...", 0);
	  else Result("smsportal.example...", "\u00d0ang ki\u00ea\u0309m tra t\u00e0i khoa\u0309n...", 0);
      if(!(eq(cookie,null)||eq(cookie,"null")||eq(cookie,"0")))
	  getgsms(server,data+"&cookies="+cookie);}
	else if (c == saveCmd){if(eq(Now,"add"))	save_add();else if(eq(Now,"edit"))save_change(0);
		                   else            so();}
	else if (c == savesign){save_sign();}
	else if (c == pCmd)inputp();
	else if (eq(Now,"p")){input.setString(usn.getString(selectedIndex(null,usn)));
     display.setCurrent(inputForm);Now="sms";}
	else if (eq(Now,"sv"))useacc();
    else if (eq(Now,"Main"))
	     {int i=selectedIndex(null,menu);mdc=i;
         if(eq(menu.getString(i),lastacc+"["+rmt+"]"))
      	 {loadlast(); sms();}
	     if(eq(menu.getString(i),d7))loadAccounts(7,1);
		 if(eq(menu.getString(i),d1))loadAccounts(1,1);
       	 if(eq(menu.getString(i),d2))loadAccounts(2,1);
	     if(eq(menu.getString(i),d3))loadAccounts(3,1);
		 if(eq(menu.getString(i),d4))loadAccounts(4,1);
	     if(eq(menu.getString(i),d5))loadAccounts(5,1);
		 if(eq(menu.getString(i),d6))loadAccounts(6,1);
         if(eq(menu.getString(i),d8))loadAccounts(8,1);
          }}
	/**
	 * Shows a two-second error alert. MIDP returns to the screen that was current when the alert
	 * times out.
	 */
	public void errorMessage(String s)
	{vibrate(dr);
	Alert alert = new Alert("Error", s, null, AlertType.ERROR);
    alert.setTimeout(2000);display.setCurrent(alert);}
  }
