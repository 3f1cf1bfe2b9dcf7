/*
 * Drives the MIDlet end to end inside MicroEmulator. Before each test, the emulator's saved data
 * under the user's home is deleted, a gateway is started on a free loopback port, and the MIDlet
 * is launched headless; the tests then press its commands and fill its forms as a user would. Each
 * screen is read back as plain text by text(), and each step waits in waitFor() for the expected
 * screen, because the MIDlet changes screens and fetches on threads of its own. Helpers build the
 * common paths (advanced options, pointing server 1 at the gateway, adding an account, sending) on
 * which the tests check counters, captcha, stored accounts and restarts against what the gateway
 * recorded.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.Supplier;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

import org.junit.*;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Each job of the MIDlet, run in MicroEmulator against the stand-in gateway of stubs/. */
public class TinhTeSMSTest {
    /**
     * A new gateway for each test, so its delivered list, quotas and captcha codes start empty.
     */
    SmsGateway gateway;
    String url;
    TinhTeSMS m;

    @Before public void fresh() throws Exception {
        // Port 0 lets the system pick a free port, and url is built from the port actually bound.
        gateway = new SmsGateway(0);
        url = "http://127.0.0.1:" + gateway.port() + "/";
        // Clearing this directory removes what earlier runs stored, so each test starts with no
        // saved accounts or options.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        start();
    }

    @After public void stop() {gateway.stop();}

    /**
     * Children are deleted first because File.delete fails on a directory that is not empty;
     * listFiles gives null for a plain file or a missing path, which ends the recursion.
     */
    static void delete(File f) {File[] k = f.listFiles(); if (k != null) for (File c : k) delete(c); f.delete();}

    void start() {
        // The MIDlet running before is remembered so that the wait below accepts only the newly
        // launched instance.
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        // --usesystemclassloader keeps the launched MIDlet in the test's own TinhTeSMS class,
        // which the cast below needs.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "TinhTeSMS"});
        // screen() reads display, so the new instance must have set it before the test goes on.
        m = (TinhTeSMS) waitFor(() -> {MIDlet x = MIDletBridge.getCurrentMIDlet();
            return x != old && x instanceof TinhTeSMS && ((TinhTeSMS) x).display != null ? x : null;});
        waitFor(() -> screen());
    }

    /**
     * Polls s every 20 ms for up to 10 s; a result counts as ready when it is neither null nor
     * Boolean.FALSE, so one helper serves both lookups and yes/no conditions, as in the exit test,
     * which sees false until the MIDlet changes.
     */
    static <T> T waitFor(Supplier<T> s) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            T t = s.get();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            try {Thread.sleep(20);} catch (InterruptedException e) {}
        }
        throw new AssertionError("timed out");
    }

    Displayable screen() {return m.display.getCurrent();}

    /** Waits for a screen other than the one before whose title, items or text hold part. */
    Displayable await(Displayable before, String part) {
        try {
            // Requiring a screen other than before makes a press wait for the screen it causes,
            // even where the old screen already holds part; passing before as null accepts
            // whatever shows first, as after a restart.
            return waitFor(() -> screen() != before && text(screen()).contains(part) ? screen() : null);
        } catch (AssertionError e) {
            throw new AssertionError("no screen with \"" + part + "\"; now: " + text(screen()));
        }
    }

    /**
     * Flattens a screen into its title, then one line per list entry, the alert text, or each form
     * item's label with its text, field content or choices; a null screen gives an empty string.
     */
    static String text(Displayable d) {
        StringBuilder b = new StringBuilder(d == null ? "" : d.getTitle() + "\n");
        if (d instanceof List) for (int i = 0; i < ((List) d).size(); i++) b.append(((List) d).getString(i)).append('\n');
        if (d instanceof Alert) b.append(((Alert) d).getString());
        if (d instanceof Form) for (int i = 0; i < ((Form) d).size(); i++) {
            Item t = ((Form) d).get(i);
            b.append(t.getLabel()).append(' ');
            if (t instanceof StringItem) b.append(((StringItem) t).getText());
            if (t instanceof TextField) b.append(((TextField) t).getString());
            if (t instanceof ChoiceGroup) for (int j = 0; j < ((ChoiceGroup) t).size(); j++) b.append(((ChoiceGroup) t).getString(j)).append(' ');
            b.append('\n');
        }
        return b.toString();
    }

    static Vector commands(Displayable d) {
        try {
            // MIDP's Displayable offers no public way to list its commands, so the emulator's
            // getCommands is reached through reflection.
            Method g = Displayable.class.getDeclaredMethod("getCommands");
            g.setAccessible(true);
            return (Vector) g.invoke(d);
        } catch (Exception e) {throw new RuntimeException(e);}
    }

    /** Presses a command that the current screen holds; returns that screen. */
    Displayable press(Command c) {
        Displayable d = screen();
        // The presence check makes a test fail where a user could not press the command;
        // commandAction is then called as the platform would call it.
        assertTrue(c.getLabel() + " is not on " + text(d), commands(d).contains(c));
        m.commandAction(c, d);
        // The screen from before the press is returned so that it can be passed to await as the
        // screen to move away from.
        return d;
    }

    Displayable choose(String entry) {
        List l = (List) screen();
        for (int i = 0; i < l.size(); i++) if (l.getString(i).equals(entry)) l.setSelectedIndex(i, true);
        // If no entry matched, the selection stays where it was and this assertion fails.
        assertEquals(entry, l.getString(l.getSelectedIndex()));
        // An implicit list reports a choice through SELECT_COMMAND, so that is what the MIDlet
        // receives.
        m.commandAction(List.SELECT_COMMAND, l);
        return l;
    }

    TextField field(int n) {return (TextField) items(TextField.class, n);}

    Item items(Class<?> type, int n) {
        Form f = (Form) screen();
        // n counts down over the items of the given type only, so field(1) is the second TextField
        // on the form, the message text on the SMS form.
        for (int i = 0; i < f.size(); i++) if (type.isInstance(f.get(i)) && n-- == 0) return f.get(i);
        throw new AssertionError("no " + type.getSimpleName() + " on " + text(f));
    }

    /** The choice group on the current form that offers choice. */
    ChoiceGroup group(String choice) {
        // Each choice group is tried in turn; items throws once n is past the last group, so a
        // choice that no group offers ends in a failure, not an endless loop.
        for (int n = 0; ; n++) {
            ChoiceGroup g = (ChoiceGroup) items(ChoiceGroup.class, n);
            for (int j = 0; j < g.size(); j++) if (g.getString(j).equals(choice)) return g;
        }
    }

    /** From the main menu: Options, Advanced. */
    void advanced() {
        // The Options screen is recognised by its "1/2 QWERTY" text and the Advanced screen by its
        // "Server 1:" label.
        await(press(m.optCmd), "1/2 QWERTY");
        await(press(m.vopt), "Server 1:");
    }

    /** Advanced: server 1 = the stand-in; Save; then that server in Options, Save. */
    void useGateway() {
        advanced();
        field(0).setString(url);
        await(press(m.saveCmd), "1/2 QWERTY");
        // Index 0 of the group that lists url is taken to be server 1.
        group(url).setSelectedIndex(0, true);
        // Saving Options returns to the main menu, recognised by its Viettel entry.
        await(press(m.saveCmd), "Viettel");
    }

    void signature(String sign) {
        await(press(m.signCmd), "Ch\u01b0\u0303 k\u00fd");
        field(0).setString(sign);
        await(press(m.savesign), "Viettel");
    }

    /**
     * The newest delivered message; the call fails if nothing has been delivered yet.
     */
    String lastDelivered() {return gateway.delivered.get(gateway.delivered.size() - 1);}

    /** From the main menu: adds the account to the carrier's list and opens its SMS form. */
    Displayable account(String carrier, String user) {
        // Each await names text that only the next screen shows: the carrier's list, the add form,
        // the list holding the new user, then the SMS form titled "carrier: user".
        await(choose(carrier), carrier);
        await(press(m.AddCmd), "User:");
        field(0).setString(user);
        field(1).setString("pw");
        await(press(m.saveCmd), user);
        return await(choose(user), carrier + ": " + user);
    }

    /** Types recipient and text on the SMS form and presses Send; returns the result screen. */
    Displayable send(String phone, String sms) {
        // On the SMS form, field 0 is the recipient and field 1 the message.
        field(0).setString(phone);
        field(1).setString(sms);
        Displayable d = await(press(m.sendCmd), "Sent to " + phone);
        // the fetch thread goes on after the result shows (Now, sms left, stores): let it end
        waitFor(() -> Thread.getAllStackTraces().values().stream()
                .noneMatch(s -> java.util.Arrays.stream(s).anyMatch(f -> f.getClassName().equals("FetcherGSMS"))));
        return d;
    }

    /**
     * The SMS form is recognised by its counter label, which starts with "SMS(".
     */
    Displayable back() {return await(press(m.backCmd), "SMS(");}

    /** From a send's result: back to the form, the carrier's list, then the main menu with entry. */
    void mainMenu(String carrier, String entry) {
        back();
        await(press(m.backCmd), carrier);
        await(press(m.BackMenu), entry);
    }

    /** Starts the MIDlet again as though it last started at the time given. */
    void restartAfter(String lastime) {
        // The altered start time is put into ss and handed to gv before the new start, so that the
        // next instance sees that time as its last start.
        m.ss.put("lastime", lastime);
        m.gv(m.ss);
        start();
    }

    @Test public void start_opensMainMenuThenLastAccountForm() {
        String menu = "TinhTeSMS\nViettel\nVinaPhone\nMobiFone\nDailyInfo\nLoveForHT\nAloFun\nSMS.VN\nGenQ\n";
        assertEquals(menu, text(screen()));
        start();                                           // again, with the stores that the first start left
        assertEquals(menu, text(screen()));
        useGateway();
        account("VinaPhone", "0911");
        send("0987654321", "hello");
        start();
        // After a send, a new start opens the last account's form at once, showing the 9 sms left
        // (the gateway's 10 less one).
        assertTrue(text(await(null, "VinaPhone: 0911")).contains("9 sms"));
    }

    @Test public void accounts_addEditDeleteAndKeptOverRestart() {
        await(choose("VinaPhone"), "VinaPhone");
        await(press(m.AddCmd), "User:");
        // a key on the new form, as the emulator hands it on: the form must hold its focus
        MIDletBridge.getMIDletAccess(m).getDisplayAccess().keyPressed(Canvas.KEY_NUM5);
        // Saving the empty add form shows an alert first, and then the add form again.
        await(await(press(m.saveCmd), "Please type username and password"), "User:");
        field(0).setString("0911");
        field(1).setString("p".repeat(25));                // the add form takes 30, and Edit must open it
        await(press(m.saveCmd), "0911");
        await(press(m.AddCmd), "User:");
        field(0).setString("0922");
        field(1).setString("pw");
        await(press(m.saveCmd), "0922");
        start();
        // Both accounts survive the restart, in the order they were added.
        await(choose("VinaPhone"), "VinaPhone\n0911\n0922\n");
        await(press(m.editCmd), "User:");
        field(0).setString("0933");
        await(press(m.saveCmd), "0933");
        ((List) screen()).setSelectedIndex(1, true);
        // After the edit, index 1 holds 0922, so only 0933 remains after the restart.
        await(press(m.delac), "VinaPhone");
        start();
        assertEquals("VinaPhone\n0933\n", text(await(choose("VinaPhone"), "VinaPhone")));
    }

    @Test public void compose_counterPaidFreeAndSignatureLengths() {
        signature("-sig");
        account("VinaPhone", "0911");
        field(1).setString("hello");
        m.itemStateChanged(field(1));
        // Worked: a paid sms allows 160, less the 4 letters of "-sig", giving 156 below; a
        // signature inserted by hand frees the whole 160.
        assertEquals("SMS(5/96):", field(1).getLabel());   // VinaPhone's 100, less the signature at the end
        press(m.paid);
        assertEquals("SMS(5/156):", field(1).getLabel());
        ChoiceGroup sig = group("Ch\u00e8n b\u0103\u0300ng tay");
        sig.setSelectedIndex(2, true);                     // signature inserted by hand
        m.itemStateChanged(sig);
        assertEquals("SMS(5/160):", field(1).getLabel());
        press(m.insertCmd);
        // insertCmd appends the signature to the typed text.
        assertEquals("hello-sig", field(1).getString());
        press(m.clearCmd);
        assertEquals("SMS(0/160):", field(1).getLabel());
        press(m.paid);
        // Switching back to free restores VinaPhone's limit of 100 as the field's maximum size.
        assertEquals(100, field(1).getMaxSize());
    }

    @Test public void send_showsResultAndUpdatesTheForm() {
        useGateway();
        account("VinaPhone", "0911");
        String result = text(send("0987654321", "hello there"));
        assertTrue(result, result.contains("B\u1ea1n c\u00f3 9 tin nh\u1eafn"));
        assertEquals("SMS to 0987654321: hello there", lastDelivered());
        String form = text(back());
        // The form shows the quota left and the part of currentTime() from index 6 on, which the
        // hourly test below treats as starting with the day.
        assertTrue(form, form.contains("9 sms") && form.contains(m.currentTime().substring(6)));
    }

    @Test public void send_errors() throws Exception {
        com.sun.net.httpserver.HttpServer bad = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Each server slot gets its own failure: an HTTP 500, a reply whose info is empty, and
        // port 1, on which the test takes nothing to be listening.
        bad.createContext("/500", x -> {x.sendResponseHeaders(500, -1); x.close();});
        bad.createContext("/noquota", x -> {x.sendResponseHeaders(200, 6); x.getResponseBody().write("&info=".getBytes()); x.close();});
        bad.start();
        String base = "http://127.0.0.1:" + bad.getAddress().getPort();
        advanced();
        field(1).setString(base + "/500");
        field(2).setString(base + "/noquota");
        field(3).setString("http://127.0.0.1:1/");
        await(press(m.saveCmd), "1/2 QWERTY");
        await(press(m.BackMenu), "Viettel");
        account("VinaPhone", "0911");
        // Sending with no recipient opens the list of used numbers.
        await(press(m.sendCmd), "List Numbers:");         // no recipient
        back();
        field(0).setString("0987654321");
        // With a recipient but no text, an alert shows and then the form again.
        await(await(press(m.sendCmd), "Unknow number or SMS is null"), "SMS(");
        field(1).setString("hi");
        String[][] cases = {{base + "/500", "Request was not completed"},
                {base + "/noquota", "Kh\u00f4ng th\u00ea\u0309 l\u00e2\u0301y k\u00ea\u0301t qua\u0309!"},
                {"http://127.0.0.1:1/", "connect to server http://127.0.0.1:1/"}};
        for (String[] c : cases) {
            // svch lists the servers; selecting exactly one entry and reporting the change returns
            // to the form, which is awaited against d.
            Displayable d = await(press(m.svch), c[0]);
            ChoiceGroup g = group(c[0]);
            for (int i = 0; i < g.size(); i++) g.setSelectedIndex(i, g.getString(i).equals(c[0]));
            m.itemStateChanged(g);
            await(d, "SMS(");
            await(press(m.sendCmd), c[1]);
            back();
        }
        bad.stop(0);
    }

    @Test public void check_showsSmsLeft() {
        useGateway();
        account("MobiFone", "0911");
        String result = text(await(press(m.checkCmd), "Account 0911"));
        // MobiFone's check shows the 10 free sms, since nothing has been sent.
        assertTrue(result, result.contains("B\u1ea1n c\u00f3 10 tin nh\u1eafn"));
    }

    @Test public void captcha_wrongCodeGivesNewCaptchaAndRightCodeSends() {
        useGateway();
        account("Viettel", "vt");
        field(0).setString("0987654321");
        field(1).setString("code");
        Displayable first = await(press(m.sendCmd), "Captcha:");
        assertNotNull(((ImageItem) items(ImageItem.class, 0)).getImage());
        field(0).setString("wrong");
        Displayable second = await(press(m.sendC), "Captcha:");
        assertNotSame(first, second);
        // The gateway keeps its codes under the session it handed out, so m.cookie must hold that
        // same session for the right code to be found.
        field(0).setString(gateway.codes.get(m.cookie));
        await(press(m.sendC), "Sent to 0987654321");
        assertEquals("SMS to 0987654321: code", lastDelivered());
    }

    @Test public void usedNumbers_newestFirstAndChosenFillsRecipient() {
        useGateway();
        account("VinaPhone", "0911");
        send("0987000001", "one");
        back();
        send("0987000002", "two");
        back();
        send("0987000001", "three");
        back();
        // Three sends to two numbers give two entries, newest first, with no repeat.
        assertEquals("List Numbers:\n0987000001\n0987000002\n", text(await(press(m.pCmd), "List Numbers:")));
        await(choose("0987000002"), "SMS(");
        assertEquals("0987000002", field(0).getString());
    }

    @Test public void lastSms_useCutsToMaxLength() {
        useGateway();
        account("VinaPhone", "0911");
        press(m.paid);
        String sms = "0123456789".repeat(15);
        // Paid allows the 150 letters of this sms.
        send("0987654321", sms);
        back();
        press(m.paid);                                     // free again: 100 letters at most
        await(press(m.ls), sms);
        await(press(m.ul), "SMS(");
        // Reusing the last sms while free cuts it to the free limit of 100 letters.
        assertEquals(sms.substring(0, 100), field(1).getString());
    }

    @Test public void options_languageAndFormMenus() {
        await(press(m.optCmd), "1/2 QWERTY");
        group("Ti\u00ea\u0301ng Anh").setSelectedIndex(1, true);
        // Unselecting entry 8 of this group is what removes the Check command from the SMS form,
        // as the last assertion shows.
        group("Ki\u00ea\u0309m tra t\u00e0i khoa\u0309n").setSelectedIndex(8, false);
        await(press(m.saveCmd), "Viettel");
        assertEquals("Option", m.optCmd.getLabel());
        Displayable d = account("VinaPhone", "0911");
        assertTrue(text(d).contains("Recipient:"));
        assertFalse(commands(d).contains(m.checkCmd));
    }

    @Test public void advanced_carriersAndServers() {
        await(choose("GenQ"), "GenQ");                     // the last entry, then fewer entries
        await(press(m.BackMenu), "Viettel");
        advanced();
        // Unselecting Viettel takes it out of the main menu, and field 4 receives the gateway url.
        group("Viettel").setSelectedIndex(1, false);
        field(4).setString(url);
        assertTrue(text(await(press(m.saveCmd), "1/2 QWERTY")).contains(url));
        assertFalse(text(await(press(m.BackMenu), "VinaPhone")).contains("Viettel"));
    }

    @Test public void chooseServer_fromFormIsSavedAndUsed() {
        advanced();
        field(1).setString(url);
        await(press(m.saveCmd), "1/2 QWERTY");
        await(press(m.BackMenu), "Viettel");
        account("MobiFone", "0911");
        Displayable d = await(press(m.svch), url);
        group(url).setSelectedIndex(1, true);
        m.itemStateChanged(group(url));
        await(d, "SMS(");
        await(press(m.checkCmd), "Account 0911");
        start();
        // The server chosen on the form is stored and is the one in use after the restart.
        assertEquals(url, m.server);
    }

    @Test public void signature_isSentAtTheEnd() {
        signature(" -tt&co");
        useGateway();
        account("VinaPhone", "0911");
        send("0987654321", "hi");
        // The gateway splits each post at '&', so the '&' in the signature arriving whole shows
        // that the MIDlet escaped it.
        assertEquals("SMS to 0987654321: hi -tt&co", lastDelivered());
    }

    @Test public void about_opens() {
        await(press(m.aboutCmd), "About");
        assertNotNull(((ImageItem) items(ImageItem.class, 0)).getImage());
    }

    @Test public void lastAccount_entryOpensItsForm() {
        useGateway();
        account("MobiFone", "0911");
        send("0987654321", "hi");
        // After a send, the main menu gains an entry naming the user and the sms left, here
        // 0911[9].
        mainMenu("MobiFone", "0911[9]");
        await(choose("0911[9]"), "MobiFone: 0911");
    }

    @Test public void exit_endsTheMidlet() {
        press(m.exitCmd);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != m);
    }

    @Test public void start_refillsDailyInfoEachHourAndOthersEachDay() {
        useGateway();
        account("VinaPhone", "0911");
        send("0987654321", "hi");
        mainMenu("VinaPhone", "DailyInfo");
        account("DailyInfo", "0922");
        send("0987654321", "hi");                          // DailyInfo 9, VinaPhone 9
        // The hour is 05 unless it already is 05, so the faked last start always falls in a
        // different hour; the day below is chosen the same way.
        String now = m.currentTime(), hour = now.substring(0, 2).equals("05") ? "06" : "05";
        restartAfter(hour + now.substring(2));
        assertTrue(text(await(null, "DailyInfo: 0922")).contains("5 sms"));
        // Worked: an hour's change refills DailyInfo to 5 while r1 keeps "9/"; a day's change
        // below also sets r1 to "10/".
        assertEquals("9/", m.r1);
        String day = now.substring(6, 8).equals("05") ? "06" : "05";
        restartAfter(now.substring(0, 6) + day + now.substring(8));
        assertEquals("10/", m.r1);
        assertTrue(text(await(null, "DailyInfo: 0922")).contains("5 sms"));
    }
}
