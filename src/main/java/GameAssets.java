/*
 * Loads the game's data from resource archives under /data into static tables and serves them
 * through index getters. Each reader consumes a DataInputStream in sequence, so the order of calls
 * must match the layout of the stream. loadBoot reads one boot entry holding fonts, car profiles,
 * HUD images and a sound. loadAll reads the arena archive, then the car archive, which builds one
 * car template that getCar copies. Language data is opened lazily, and each length-prefixed block
 * that readBytes reads reports progress to GameMidlet.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameAssets {
	
	private static Player[] sounds = null;
	
	private static Car[] cars = new Car[1];
	private static Image2D[] carTextures = new Image2D[2];
	private static Arena[] arenas = new Arena[1];
	private static Image2D[] arenaTextures = new Image2D[1];
	private static float[] arenaSpeeds = new float[1];
	private static int[] arenaColors = new int[1];
	
	/**
	 * Each entry is NAME/class, where the class is a single digit that carClassOf reads.
	 */
	private static String[] carEntries = {
		"CAMPER/0",  "GREEN/0",
		"HAVOC/1",   "BASTARD/1",
		"SLEEKY/2",  "CHUCKY/2",
		"SHREDDER/3", "HUNTER/3",
		"CRASHER/4", "BLASTING/4",
	};
	
	private static ResourceArchive carArchive = null, arenaArchive = null;
	private static ResourceArchive langArchive = null;
	private static String[] langCodes = null, langNames = null;
	
	private static byte[] readBytes(DataInputStream in, int size) throws IOException {
		byte[] data = new byte[size];
		int loaded = 0, n = 0;
		do {
			// read may return fewer bytes than asked, so it repeats until the array is full or the
			// stream ends. At the end of the stream the rest of the array stays zero.
			n = in.read(data, loaded, data.length - loaded);
			loaded += n;
		} while (n >= 0 && loaded < data.length);
		GameMidlet.onBlockLoaded();
		return data;
	}
	
	private static byte[] readByteArray(DataInputStream in) throws IOException {
		return readBytes(in, in.readInt());
	}
	
	/**
	 * Returns null rather than throwing when the stream fails.
	 */
	private static int[] readIntArray(DataInputStream in, int size) {
		int[] data;
		int i = 0;
		
		try {
			data = new int[size];
			while (size-- > 0) {
				data[i++] = in.readInt();
			}
		} catch (IOException e) {
			data = null;
		}
		return data;
	}
	
	/**
	 * An int length, then an M3G block parsed by Loader.
	 */
	private static Object3D[] loadObject3Ds(DataInputStream in) throws IOException {
		byte[] data = readByteArray(in);
		return Loader.load(data, 0);
	}
	
	private static void skipBlock(DataInputStream in) throws IOException {
		int len = in.readInt();
		// Skips a length-prefixed block, such as one image in a texture block.
		in.skip(len);
	}
	
	private static float readMilliFloat(DataInputStream in) throws IOException {
		// Example: a stored 1500 gives 1.5. readCentiFloat turns 250 into 2.5.
		return 0.001f * in.readShort();
	}
	
	private static float readCentiFloat(DataInputStream in) throws IOException {
		return 0.01f * in.readShort();
	}
	
	public static Image readImage(DataInputStream in) throws IOException {
		// An int length, then the encoded image bytes.
		int imageLen = in.readInt();
		byte[] imageData = readBytes(in, imageLen);
		return Image.createImage(imageData, 0, imageLen);
	}
	
	private static Player readSound(DataInputStream in) throws Exception {
		// Layout is a type byte, a signed loop-count byte, an int length and the media data. Types
		// 0, 1 and 2 select MIDI, AMR or WAV, and any other type leaves mediaType null.
		int type = in.readByte();
		int loopCnt = in.readByte();
		int len = in.readInt();
		byte[] data = readBytes(in, len);
		String mediaType = null;
		InputStream input;
		Player p;
		
		switch (type) {
			case 0:
				mediaType = "audio/midi";
				break;
			case 1:
				mediaType = "audio/amr";
				break;
			case 2:
				mediaType = "audio/x-wav";
				break;
		}
		input = new ByteArrayInputStream(data);
		p = Manager.createPlayer(input, mediaType);
		p.realize();
		p.setLoopCount(loopCnt);
		
		return p;
	}
	
	private static BitmapFont readHitboxSet(DataInputStream in) throws IOException {
		BitmapFont set = new BitmapFont();
		// Layout is a count byte and a flag byte, then per set four shorts, one box byte per code,
		// and an image.
		int count = in.readByte();
		boolean isAnsi = (in.readByte() > 0);
		
		while (count-- > 0) {
			short low = in.readShort();
			short hi = in.readShort();
			short width = in.readShort();
			short height = in.readShort();
			// One signed byte per code from low to hi inclusive. Example: low 32 and hi 126 give
			// 95 bytes.
			int size = 1 + (hi - low);
			int[] boxes = new int[size];
			int i = 0;
			
			while (size-- > 0) {
				boxes[i++] = in.readByte();
			}
			// the image follows the box table in the stream
			set.addSet(new Hitbox(readImage(in), boxes, low, hi, width, height, isAnsi));
		}
		return set;
	}
	
	private static CarProfile readCarProfile(DataInputStream in) throws IOException {
		// A kind byte, three thousandths values, then the profile image.
		byte kind = in.readByte();
		float firstValue = readMilliFloat(in);
		float secondValue = readMilliFloat(in);
		float thirdValue = readMilliFloat(in);
		
		return new CarProfile(readImage(in), kind, firstValue, secondValue, thirdValue);
	}
	
	private static Mesh readMesh(DataInputStream in, boolean textured) throws IOException {
		int meshId = in.readInt();
		// Picks from the M3G block the object whose id was read before it.
		Mesh mesh = (Mesh)ObjectUtil.findById(meshId, loadObject3Ds(in));
		PolygonMode mode = new PolygonMode();
		
		// Both faces are drawn with flat shading, and the single appearance replaces the mesh's
		// first one.
		mode.setCulling(PolygonMode.CULL_NONE);
		mode.setShading(PolygonMode.SHADE_FLAT);
		mode.setPerspectiveCorrectionEnable(true);
		
		Material material = new Material();
		Appearance appearance = new Appearance();
		
		appearance.setMaterial(material);
		appearance.setPolygonMode(mode);
		mesh.setAppearance(0, appearance);
		if (textured) {
			// When textured, the texture image follows the mesh block in the stream.
			appearance.setTexture(0, readTexture(in));
		}
		return mesh;
	}
	
	private static Texture2D readTexture(DataInputStream in) throws IOException {
		Image2D image = new Image2D(Image2D.RGB, readImage(in));
		Texture2D texture = new Texture2D(image);
		
		// REPLACE makes the texture colour override the lit material colour.
		texture.setBlending(Texture2D.FUNC_REPLACE);
		return texture;
	}
	
	/**
	 * Reads all textures of a block when textureId is negative,
	 * otherwise only the texture with the given index.
	 */
	private static Image2D[] readTextures(DataInputStream in, int textureId) throws IOException {
		byte count = in.readByte();
		
		// Example: with a count of 3, IDs 0 to 2 are accepted, and ID 2 skips two image blocks and
		// reads one.
		if (textureId >= count) {
			throw new IllegalArgumentException("Illegal texture ID: " + textureId);
		}
		int n = (textureId < 0 ? count : 1);
		Image2D[] textures = new Image2D[n];
		
		for (; textureId > 0; textureId--) {
			skipBlock(in);
		}
		int i = 0;
		while (n-- > 0) {
			textures[i++] = new Image2D(Image2D.RGB, readImage(in));
		}
		return textures;
	}

	private static BitmapFont[] hitboxSets;
	private static CarProfile[] carProfiles;
	private static Image[] hudImages;
	
	public static final DataInputStream openResource(String filename) {
		// Names are resolved under /data/ through the MIDlet's class, and a missing file throws
		// rather than returning null.
		InputStream resStream = GameMidlet.instance.getClass().getResourceAsStream("/data/" + filename);
		
		if (null == resStream) {
			throw new IllegalArgumentException("Can't open resource file: " + filename);
		}
		return new DataInputStream(resStream);
	}
	
	private static DataInputStream openArenaStream(String arenaId) {
		// Opened on first use and kept. A null ID opens entry 0, and any other ID opens the entry
		// with that name.
		if (null == arenaArchive) {
			arenaArchive = new ResourceArchive("/data/arena.irf");
		}
		if (null == arenaId) {
			return arenaArchive.openEntry(0);
		}
		return arenaArchive.openEntry(arenaId);
	}
	
	private static DataInputStream openCarStream(String carId) {
		if (null == carArchive) {
			carArchive = new ResourceArchive("/data/cars.irf");
		}
		if (null == carId) {
			return carArchive.openEntry(0);
		}
		return carArchive.openEntry(carId);
	}
	
	public static void loadAll() {
		try {
			// Arena data is loaded before car data. An IOException is printed, and whatever was
			// loaded before it stays in place.
			loadArenaAssets();
			loadCarAssets();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stream order is a texture block, the floor mesh data, then one car. cars[0] is the only
	 * template.
	 */
	private static void loadCarAssets() throws IOException {
		DataInputStream in = openCarStream(null);
		int i;
		
		for (i = 0; i < 1; i++) {
			Image2D[] textures = readTextures(in, -1);
			
			// The texture block must hold at least two images, one per texture slot that getCar
			// offers.
			carTextures[0] = textures[0];
			carTextures[1] = textures[1];
		}
		// Must come before readCar, which attaches floorMesh, floorTexture and floorScale.
		readFloorMesh(in);
		for (i = 0; i < 1; i++) {
			cars[0] = readCar(in);
			cars[0].resourceSuffix = carResourceSuffix(0);
		}
	}
	
	private static void readFloorMesh(DataInputStream in) throws IOException {
		floorScale = readMilliFloat(in);
		floorMesh = readMesh(in, false);
		floorTexture = readTexture(in);
	}
	
	private static Car readCar(DataInputStream in) throws IOException {
		// Speed and angular limits are plain shorts, while the next seven values are thousandths.
		float maxSpeed = in.readShort();
		float maxOmega = in.readShort();
		float weight = readMilliFloat(in);
		float drag = readMilliFloat(in);
		float adhesion = readMilliFloat(in);
		float brake = readMilliFloat(in);
		float shock = readMilliFloat(in);
		float suspension = readMilliFloat(in);
		float accel = readMilliFloat(in);
		int[] body = readIntArray(in, in.readByte());
		int wheelCount = in.readByte();
		// Four ints per wheel. Example: 4 wheels read 16 ints.
		int[] wheels = readIntArray(in, wheelCount * 4);
		Object3D[] objects = loadObject3Ds(in);
		Car car = new Car(
				ObjectUtil.findAll(objects, body), ObjectUtil.findAll(objects, wheels),
				wheelCount, maxSpeed, maxOmega,
				weight, drag, adhesion, brake, shock, suspension, accel);
		
		car.attachMesh(floorMesh, floorTexture, floorScale);
		return car;
	}
	
	/**
	 * Stream order is a texture block, arenaCount records, the alternate mesh, a centi radius, then
	 * the textured arena mesh.
	 */
	private static void loadArenaAssets() throws IOException {
		DataInputStream in = openArenaStream(null);
		Image2D[] textures = readTextures(in, -1);
		byte arenaCount;
		int i;
		
		for (i = 0; i < textures.length; i++) {
			// The static tables have one slot, so the texture block and arenaCount may each hold
			// at most one entry.
			arenaTextures[i] = textures[i];
		}
		
		arenaCount = in.readByte();
		for (i = 0; i < arenaCount; i++) {
			byte d = in.readByte();
			short u = in.readShort();
			short v = in.readShort();
			short w = in.readShort();
			// Example: a byte of 50 gives speed 0.5.
			float speed = d / 100f;
			// Each short is one colour channel. Example: 255, 128 and 0 give 0xFF8000.
			int color = (u << 16) | (v << 8) | w;
			
			arenaSpeeds[i] = speed;
			arenaColors[i] = color;
		}
	
		Mesh altMesh = readMesh(in, false);
		float radius = readCentiFloat(in);
		Mesh arenaMesh = readMesh(in, true);
		
		// Every arena shares the same two meshes; only speed, color and image differ.
		for (i = 0; i < arenaCount; i++) {
			Arena arena = new Arena(arenaMesh, altMesh, radius);
			
			arena.speed = arenaSpeeds[i];
			arena.color = arenaColors[i];
			arena.setImage(arenaTextures[i]);
			arenas[i] = arena;
		}
	}
	
	public static Car getCar(int carIndex) {
		// Each call copies the one template. A negative index gives a car with no texture, and 0
		// or 1 selects one of the two car textures.
		Car car = cars[0].copy();
		Image2D carTexture = (carIndex < 0 ? null : carTextures[carIndex]);
		
		car.setTexture(carTexture);
		
		return car;
	}
	
	public static String carResourceSuffix(int carIndex) {
		// Example: 2 gives "_car2". arenaResourceSuffix does the same with "_arena".
		return new StringBuffer().append("_car").append(carIndex).toString();
	}
	
	public static Arena getArena(int arenaIndex) {
		// Returns the shared instance, not a copy.
		return arenas[arenaIndex];
	}
	
	private static Mesh floorMesh = null;
	private static Texture2D floorTexture = null;
	private static float floorScale;
	
	public static String arenaResourceSuffix(int arenaIndex) {
		return new StringBuffer().append("_arena").append(arenaIndex).toString();
	}
	
	private static final void openLangArchive() {
		if (null == langArchive) {
			langArchive = new ResourceArchive("/data/lang.irf");
		}
	}
	
	private static final void loadLangs() {
		openLangArchive();
		// The language codes are the archive's entry names, in entry order.
		langCodes = langArchive.entryNames;
		
		int count = langCodes.length;
		langNames = new String[count];
		
		for (int i = 0; i < count; i++) {
			DataInputStream in = langArchive.openEntry(i);
			String name = "ULANG", cat;
			
			try {
				// An entry starts with a category string. Only a "lang" entry supplies a display
				// name; otherwise, or on a read error, the name stays ULANG.
				if ((cat = in.readUTF()).equals("lang")) {
					name = in.readUTF();
				}
			} catch (IOException e) {}
			langNames[i] = name;
		}
	}
	
	public static final String[] getLangNames() {
		if (null == langNames) {
			loadLangs();
		}
		return langNames;
	}
	
	public static final String[] getLangCodes() {
		if (null == langCodes) {
			loadLangs();
		}
		return langCodes;
	}
	
	private static DataInputStream openLang(int langIndex) {
		openLangArchive();
		return langArchive.openEntry(langIndex);
	}
	
	private static final int indexOfLang(String langCode) {
		String[] langNames = getLangNames();
		String[] langCodes = getLangCodes();
		
		// Linear scan over the parallel code and name arrays.
		for (int i = 0; i < langNames.length; i++) {
			if (langCodes[i].equals(langCode)) {
				return i;
			}
		}
		return -1;
	}
	
	public static final void applyLang(int langIndex) {
		Localizer.load(openLang(langIndex));
	}
	
	public static final synchronized void applyCurrentLang() {
		applyLang(Preferences.getLanguageIndex());
	}
	
	public static final int langIndex(String langCode) {
		int index;
		String code = "en";
		
		if (null != langCode) {
			// Only the first two characters count, so "de-DE" matches "de", and the code needs at
			// least two characters.
			code = langCode.substring(0, 2);
		}
		if ((index = indexOfLang(code)) < 0) {
			// Falls back to English, then to the first language.
			if ((index = indexOfLang("en")) < 0) {
				index = 0;
			}
		}
		return index;
	}
	
	public static final void loadBoot() {
		// Entry 0 holds, in order, 4 hitbox sets, 3 car profiles, 6 images and 1 sound. An error
		// in one item is printed and loading goes on with the next.
		DataInputStream in = new ResourceArchive("/data/boot.irf").openEntry(0);
		
		loadHitboxSets(in);
		loadCarProfiles(in);
		loadImages(in);
		loadSounds(in);
	}
	
	private static final void loadHitboxSets(DataInputStream in) {
		hitboxSets = new BitmapFont[4];
		for (int i = 0; i < hitboxSets.length; i++) {
			try {
				hitboxSets[i] = readHitboxSet(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static final BitmapFont getHitboxSet(int id) {
		return hitboxSets[id];
	}
	
	private static final void loadCarProfiles(DataInputStream in) {
		carProfiles = new CarProfile[3];
		for (int i = 0; i < carProfiles.length; i++) {
			try {
				carProfiles[i] = readCarProfile(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static final CarProfile getCarProfile(int id) {
		return carProfiles[id];
	}
	
	private static final void loadImages(DataInputStream in) {
		hudImages = new Image[6];
		for (int i = 0; i < hudImages.length; i++) {
			try {
				hudImages[i] = readImage(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static final Image getImage(int id) {
		return hudImages[id];
	}
	
	private static final void loadSounds(DataInputStream in) {
		sounds = new Player[1];
		for (int i = 0; i < sounds.length; i++) {
			try {
				sounds[i] = readSound(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static final Player getSound(int id) {
		return sounds[id];
	}
	
	public static final int getSoundCount() {
		// 0 before loadBoot has run.
		return (sounds != null ? sounds.length : 0);
	}
	
	public static final int getCarCount() {
		return carEntries.length;
	}
	
	/**
	 * Writes matching entries from bufPos on, stops when buf is full, and returns the next free
	 * position. Example: classes 1 to 2 from position 0 write HAVOC, BASTARD, SLEEKY and CHUCKY,
	 * and return 4.
	 */
	public static final int collectCarNames(String[] buf, int bufPos, int minClass, int maxClass) {
		int wrPos = bufPos;
		
		for (int i = 0; i < carEntries.length && wrPos < buf.length; i++) {
			int carClass = carClassOf(carEntries[i]);
			
			if (carClass >= minClass && carClass <= maxClass) {
				buf[wrPos++] = carEntries[i];
			}
		}
		
		return wrPos;
	}
	
	public static final void copyCarNames(String[] dst) {
		// Copies the first dst.length entries, so dst may hold at most 10.
		System.arraycopy(carEntries, 0, dst, 0, dst.length);
	}
	
	public static final String[] getCarNames() {
		// Returns the internal array itself, so a caller's writes change the table.
		return carEntries;
	}
	
	public static final String carNameOf(String carId) {
		// Example: "HUNTER/3" gives "HUNTER".
		return carId.substring(0, carId.indexOf('/'));
	}
	
	public static final int carClassOf(String carId) {
		// Reads the single digit after the slash. Example: "HUNTER/3" gives 3.
		return carId.charAt(carId.indexOf('/') + 1) - '0';
	}
}
