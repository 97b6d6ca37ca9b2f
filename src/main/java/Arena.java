/*
 * Models a circular play area centred on the origin. It paints a flat sky-and-ground backdrop in
 * 2D, can overlay random ground dots projected through the camera view, renders its meshes in 3D,
 * and answers circle geometry queries for collision. The two static flags are shared by every
 * instance: one swaps the painted sky for the textured alternate mesh, the other toggles the dots.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.VertexArray;

public final class Arena implements Collider
{
	/**
	 * When true, paint leaves the sky band unfilled and render also draws the alternate mesh with
	 * the setImage texture.
	 */
	private static boolean skipBackground = false;
	private static boolean showDots = false;

	public final float radius; // X and Y radius
	public final float size;   // diameter, the extent the minimap scales
	public float speed;
	public int color;

	private Appearance appearance = null;
	private Texture2D texture = null;

	private VertexArray pointCloud;
	private float[]     pointPositions;
	private Transform   pointTransform = new Transform();

	private Mesh      mesh;
	private Transform meshTransform = new Transform();
	private Mesh      altMesh;      // alternate mesh, drawn with the texture
	private Transform altTransform = new Transform();

	public Arena(Mesh mesh, Mesh altMesh, float radius)
	{
		this.radius = radius;
		this.size = 2 * radius;
		this.mesh = mesh;
		((Transformable)mesh).getCompositeTransform(meshTransform);
		this.altMesh = altMesh;
		((Transformable)altMesh).getCompositeTransform(altTransform);
		initPoints();
	}

	private void initPoints()
	{
		// Four floats per point, because Transform.transform with W set writes homogeneous x, y,
		// z, w.
		pointPositions = new float[120 * 4];
		pointCloud = new VertexArray(120, 3, 1);
		byte[] points = new byte[120 * 3];
		Random rand = new Random();
		for (int i = 0, len = 120; len > 0; --len)
		{
			byte ptx = (byte)rand.nextInt();
			byte pty = (byte)rand.nextInt();
			// Rejection sampling keeps only byte pairs strictly inside the 127 circle, and each
			// miss bumps len so exactly 120 points are stored as (x, 0, z).
			if ((ptx * ptx + pty * pty) < (127 * 127))
			{
				points[i++] = ptx;
				points[i++] = (byte)0;
				points[i++] = pty;
			} else ++len; // retry point creation
		}
		pointCloud.set(0, 120, points);
	}

	public final void setImage(Image2D image)
	{
		if (appearance == null)
		{
			texture = new Texture2D(image);
			texture.setBlending(Texture2D.FUNC_REPLACE);
			appearance = AppearanceFactory.create(68);
			appearance.setTexture(0, texture);
		}
		texture.setImage(image);
	}

	public static void setSkipBackground(boolean b)
	{
		skipBackground = b;
	}

	public static void setShowDots(boolean b)
	{
		showDots = b;
	}

	public final void paint(Graphics g,
			int x, int y, int width, int height)
	{
		// Half the viewport height is scaled by the horizon and clamped to 0..height-1; e.g.
		// height 200 and horizon 0.5 give 50 sky rows.
		int sky = (int)((height >> 1) * Camera.getHorizon());
		if (sky < 0) sky = 0;
		else if (sky >= height) sky = height - 1;
		if (!skipBackground)
		{
			g.setColor(5477834);
			g.fillRect(x, y, width, sky);
		}
		g.setColor(color);
		g.fillRect(x, y + sky, width, height - sky);
		if (showDots) paintDots(g, x, y, width, height);
	}

	private void paintDots(Graphics g, int x, int y, int width, int height)
	{
		Camera.getViewTransform(pointTransform);
		float scadj = radius / 127.0f;
		// Maps the byte range of 127 onto the arena radius and zeroes Y, flattening the dots onto
		// the ground plane.
		pointTransform.postScale(scadj, 0.0f, scadj);
		pointTransform.transform(pointCloud, pointPositions, true);
		int cx = width >> 1;
		int cy = height >> 1;
		// Draw points (shade based on depth)
		int xlim = x + width;
		int ylim = y + height;
		g.setColor(0x000000);
		for (int i = 0, len = 120 * 4; i < len; )
		{
			float px = pointPositions[i++];
			float py = pointPositions[i++];
			float pz = pointPositions[i++];
			float pw = pointPositions[i++];
			// A non-positive w puts the point behind the viewer, where the divide would mirror it.
			if (pw <= 0.0f) continue; // skip point
			int sx = (int)(cx * (1.0f + px / pw));
			sx += x;
			int sy = (int)(cy * (1.0f - py / pw));
			sy += y;
			if (sx < x      || sy < y ||
			    sx >= xlim || sy >= ylim) continue; // point off-screen
			// Depth pz/pw of 0.5 gives black and about 1.14 gives white; e.g. depth 0.8 gives 400
			// * 0.3 = 120 before clamping to 0..255.
			int shade = MathUtil.clamp((int)(400.0f *
				(pz / pw - 0.5f)), 0, 255);
			g.setColor(shade, shade, shade);
			g.fillRect(sx, sy, 3, 1);
		}
	}

	// === Collider ===

	public final void render(Graphics3D g3d, float halfSkyWidth)
	{
		if (skipBackground) {
			// The appearance comes from setImage and stays null until it has run.
			altMesh.setAppearance(0, appearance);
			g3d.render(altMesh, altTransform);
		}
		g3d.render(mesh, meshTransform);
	}

	public final int getType()
	{
		return 0;
	}

	public final boolean contains(float[] positionData)
	{
		// Points exactly on the rim count as outside.
		return ((positionData[0] * positionData[0]) +
			(positionData[1] * positionData[1])) < (radius * radius);
	}

	public final boolean containsPoint(float posX, float posY)
	{
		return ((posX * posX) + (posY * posY)) < (radius * radius);
	}

	private float distanceGap(float posX, float posY)
	{
		// Positive inside the circle, zero on the rim, negative outside.
		return radius - (float)Math.sqrt((posX * posX) + (posY * posY));
	}

	public final float edgeDistance(float[] positionData) {
		return distanceGap(positionData[0], positionData[1]);
	}

	public final float rayLength(float posX, float posY, float motionRad)
	{
		float sinm = (float)Math.sin(motionRad);
		float cosm = (float)Math.cos(motionRad);
		// The ray runs along (sin, cos) of the angle, so the circle hits lie at cutLen plus or
		// minus cut, with fe the perpendicular offset. The far hit is preferred, and the near one
		// is used only when the far one is behind. E.g. from the origin with radius 10 the result
		// is 10; if fe exceeds the radius the square root is NaN, and so is the result.
		float cutLen = -((posX * sinm) + (posY * cosm));
		float fe = (posX * cosm) - (posY * sinm);
		float cut  = (float)Math.sqrt(radius * radius - fe * fe);
		float dist = cutLen + cut;
		if (dist < 0.0f) dist = cutLen - cut;
		return dist;
	}

	public static void mirrorPoint(float[] pointXY, float[] outXY)
	{
		outXY[0] = -pointXY[0];
		outXY[1] = -pointXY[1];
		MathUtil.normalize(outXY, 0);
	}

	/**
	 * Determine on which side of the line through the origin at the
	 * given motion angle a point lies.
	 * @param posX the X position of the point
	 * @param posY the Y position of the point
	 * @param motionRad the motion angle in radians
	 * @return 1 or -1
	 */
	public static int sideOf(float posX, float posY, float motionRad)
	{
		// Same perpendicular term as fe in rayLength; exactly zero gives -1.
		return (((posX * Math.cos(motionRad)) -
			(posY * Math.sin(motionRad))) > 0.0)? 1 : -1;
	}

	public final void getOffset(float cx, float cy, float[] out) {
		out[0] = 0.0f;
		out[1] = 0.0f;
	}

	public final boolean collides(Collider obj)
	{
		// Two arenas (type 0) never collide; any other collider decides the test itself.
		return ((obj.getType() != 0)? obj.collides(this) : false);
	}

	// === Unsupported functions of this implementation ===

	public final float getMinX() {
		return 0.0f;
	}

	public final float getMaxX() {
		return 0.0f;
	}

	public final float getMinY() {
		return 0.0f;
	}
	public final float getMaxY() {
		return 0.0f;
	}
	public final void setVertices(float x1, float y1,
			float x2, float y2,
			float x3, float y3) {}	

	public final float getLength() {
		return 0.0f;
	}

	public final void setPosition(float x, float y, float z) {}

	public final float edgeDistanceAt(float x, float y) {
		return distanceGap(x, y);
	}

	public final float getRotation() {
		return 0.0f;
	}

	public final float getThickness() {
		return 0.0f;
	}
}
