/*
 * Holds the game settings as public static fields that other classes read directly, and keeps them
 * between runs as one record in a record store. load opens the store and reads record 1 field by
 * field. save writes the same fields in the same order to record 1, adds a record when record 1
 * does not exist yet, and then closes the store. save writes only while a store opened by load is
 * still open, so load must come first.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Holds the settings of the game and stores them between program operations.
 */
public final class Settings {
	
	// ---- Settings objects.
	private static RecordStore store;
	
	// ---- Settings.
	public static int backgroundColor = 0xFF000000;
	/**
	 * Colors are int RGB values with the top byte set; Graphics.setColor uses only the low 24
	 * bits.
	 */
	public static int borderColor = 0xFFFFFFFF;
	public static int segmentColor = 0xFFD0D0D0;
	public static int digitColor = 0xFF000080;
	public static boolean keepAspect = true;
	public static boolean randomStart = false;
	/**
	 * Main.startGame passes these as the grid size of a new game.
	 */
	public static int columns = 3;
	public static int rows = 4;
	public static float shuffleCoef = 2.7f;
	public static int normalChance = 70;
	public static int repeatChance = 30;
	public static int reverseChance = 0;
	/**
	 * Slide length in milliseconds; SlideAnimator divides elapsed milliseconds by it.
	 */
	public static int moveDuration = 600;
	
	/*
	 * What a key pressed during a slide does:
	 * 0 - it is ignored.
	 * 1 - it is queued.
	 * 2 - the current slide is finished at once and the new move starts.
	 */
	public static int moveMode = 0;
	
	/**
	 * Written with writeUTF, so it must hold a string and not null when save runs.
	 */
	public static String imagePath = "";
	
	// ---- Fonts.
	public static int digitSize = Font.SIZE_LARGE;
	/**
	 * A bit set of Font style flags, built by SettingsForm from three check boxes.
	 */
	public static int digitStyle = Font.STYLE_PLAIN;
	
	/**
	 * The write order here must match the read order in load exactly, or stored values land in the
	 * wrong fields.
	 */
	public static void save() {
		
		if(store != null) {
			byte[] data = null;
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeInt(backgroundColor);
				dos.writeInt(segmentColor);
				dos.writeInt(borderColor);
				dos.writeInt(digitColor);
				dos.writeInt(digitSize);
				dos.writeInt(digitStyle);
				dos.writeBoolean(keepAspect);
				dos.writeBoolean(randomStart);
				dos.writeInt(columns);
				dos.writeInt(rows);
				dos.writeFloat(shuffleCoef);
				dos.writeInt(normalChance);
				dos.writeInt(repeatChance);
				dos.writeInt(reverseChance);
				dos.writeInt(moveDuration);
				dos.writeInt(moveMode);
				dos.writeUTF(imagePath);
				dos.flush();
				data = baos.toByteArray();
				dos.close();
				store.setRecord(1, data, 0, data.length);
			} catch(InvalidRecordIDException ex) {
				try {
					// When record 1 is missing, as on the first save, setRecord fails after the
					// bytes are built, so they are added as a new record, which is record 1 in a
					// fresh store.
					store.addRecord(data, 0, data.length);
				} catch(RecordStoreException ex1) { ex1.printStackTrace(); }
			} catch(Exception ex) { ex.printStackTrace(); }
		}
		// The store is closed and cleared after every save, so a later save without another load
		// writes nothing.
		if(store != null)
			try {
				store.closeRecordStore();
				store = null;
			} catch(RecordStoreException ex) { ex.printStackTrace(); }
	}
	
	public static void load() {
		
		// true creates the store when missing; on failure store stays null and every setting keeps
		// its default.
		try { store = RecordStore.openRecordStore("Fifteen" + "_options", true); }
		catch(RecordStoreException ex) { store = null; ex.printStackTrace(); }
		
		// If record 1 is missing, the defaults stay; an error partway through keeps the fields
		// read so far and leaves the rest unchanged.
		if(store != null)
			try {
				
				// Extracting valuable information.
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				backgroundColor = dis.readInt();
				segmentColor = dis.readInt();
				borderColor = dis.readInt();
				digitColor = dis.readInt();
				digitSize = dis.readInt();
				digitStyle = dis.readInt();
				keepAspect = dis.readBoolean();
				randomStart = dis.readBoolean();
				columns = dis.readInt();
				rows = dis.readInt();
				shuffleCoef = dis.readFloat();
				normalChance = dis.readInt();
				repeatChance = dis.readInt();
				reverseChance = dis.readInt();
				moveDuration = dis.readInt();
				moveMode = dis.readInt();
				imagePath = dis.readUTF();
				dis.close();
			} catch(InvalidRecordIDException ex) {/* Do nothing - use defaults. */}
			catch(Exception ex) { ex.printStackTrace(); }
	}
}
