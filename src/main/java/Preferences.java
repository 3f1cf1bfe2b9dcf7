/*
 * Keeps string key/value pairs in memory and stores them all as record 1 of the named RMS record
 * store. The constructor opens the store, creating it where needed, reads the pairs back as
 * alternating UTF strings and closes it again. get and put touch only the in-memory table. save
 * serialises the whole table and writes it back as that one record, so nothing reaches the store
 * until save runs.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Key/value pairs kept in one record of the RMS record store of the given name.
 * The constructor reads them; save() writes them all back.
 */
public class Preferences {
    private String name;
    private Hashtable table = new Hashtable();

    public Preferences(String name) throws RecordStoreException {
        this.name = name;
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            // A store with no records, or with an empty first record, leaves the table empty, and
            // record 1 is the only record read.
            if (rs.getNumRecords() > 0 && rs.getRecordSize(1) > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                while (in.available() > 0) table.put(in.readUTF(), in.readUTF());
            }
        } catch (IOException e) {
        } finally {
            rs.closeRecordStore();
        }
    }

    public String get(String key) {return (String)table.get(key);}

    public void put(String key, String value) {table.put(key, value);}

    // Both the UI thread and a fetch thread save the same store.
    public synchronized void save() throws RecordStoreException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // Each pair is written as key then value, in the table's enumeration order, which is
            // the layout the constructor reads back pair by pair.
            for (Enumeration e = table.keys(); e.hasMoreElements();) {
                String key = (String)e.nextElement();
                out.writeUTF(key);
                out.writeUTF((String)table.get(key));
            }
        } catch (IOException e) {
        }
        byte[] b = bytes.toByteArray();
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            // The first save to an empty store adds the record, which in a newly created store
            // receives id 1, the id the constructor and later saves use.
            if (rs.getNumRecords() == 0) rs.addRecord(b, 0, b.length);
            else rs.setRecord(1, b, 0, b.length);
        } finally {
            rs.closeRecordStore();
        }
    }
}
