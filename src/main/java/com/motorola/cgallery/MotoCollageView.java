/*
 * Shows a collage of image chips inside a 3D world hosted by this FrameLayout. The constructor
 * reads the chip size and a mode string from XML attributes. The first layout pass creates the 3D
 * world and a MotoCollageGroup as its main widget. Each time the world reports a layout update, a
 * fixed background surface is rebuilt to fill the view and the registered handler gets its
 * message. Callers fill chips through the setCollageImage overloads, which take a drawable
 * resource, a file path decoded and scaled with the Scalado codecs, or a ready bitmap; destroy
 * releases the world and the group.
 */
package com.motorola.cgallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.motorola.blur.util.Logger;
import com.motorola.motgallery.R;
import com.motorola.ui3d.Locator;
import com.motorola.ui3d.Surface;
import com.motorola.ui3d.Widget;
import com.motorola.ui3d.WidgetGroup;
import com.motorola.ui3d.World3D;
import com.scalado.base.Image;
import com.scalado.base.Iterator;
import com.scalado.base.Size;
import com.scalado.caps.Decoder;
import com.scalado.caps.Session;
import com.scalado.caps.codec.decoder.BmpDecoderProvider;
import com.scalado.caps.codec.decoder.DecoderFactory;
import com.scalado.caps.codec.decoder.GifDecoderProvider;
import com.scalado.caps.codec.decoder.JpegDecoderProvider;
import com.scalado.caps.codec.decoder.PngDecoderProvider;
import com.scalado.caps.filter.photoart.Rotation;
import com.scalado.caps.screen.Screen;
import com.scalado.stream.FileStream;
import com.scalado.stream.Stream;

/**
 * The animation listener callbacks are empty, so animation events from widgets cause no action
 * here.
 */
public class MotoCollageView extends FrameLayout implements Widget.AnimationListener {
	private static final String TAG = "MotoCollageView";
	/**
	 * Handler and message id set by setCallingActivityHandler; the message is sent from the world
	 * listener's onLayoutUpdate whenever the handler is non-null.
	 */
	private Handler mCallingActHandler = null;
	private int mCallBackMessageId = 0;
	private Context mContext = null;
	private World3D mWorld3D;
	/**
	 * Set in the constructor so the first onLayout initializes the collage even when the layout
	 * reports no change; onLayout clears it after each initialization.
	 */
	private boolean mForceLayout = false;
	/**
	 * Used both as the collage group's chip size and as the width and height of bitmaps decoded
	 * from files.
	 */
	private int chipSize = 300;
	private boolean isCollageReady = false;
	private MotoCollageGroup mMotoCollageGroup; // the main collage widget
	/**
	 * Stays 10 when the mode string matches none of the four known names; modes 0 and 1 change the
	 * zoom chosen in createBitmap.
	 */
	private int mode = 10;
	private String modeString;
	
	/** the outer group.. for the 3D.. */
	private WidgetGroup mWorldRoot;
	private World3D.RenderEngine defaultRenderEngine = World3D.RenderEngine.GL;
	
	// only used for the background image to be fixed
	static final int NORMAL_VIEWING_DISTANCE = 576;
	/**
	 * Depth of the background surface, used in the projection that sizes it to the view.
	 */
	private static final int BG_Z = 20;
	LayoutInflater mInflater;
	private Display mDisplay;
	private final DisplayMetrics mRealDisplayMetrics = new DisplayMetrics();
	Surface mBgSurface;
	private boolean mRefreshEnv;
	public int mBackgroundImageRes;
	public int mDefaultBitmapRes;
	
	// for develop DEBUG Log.ing
	static final boolean DEBUG = true;
	
	public MotoCollageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MotoCollageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LogDebug("MotoCollageView constructor");
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CollageView3D, defStyle, 0);
		
		// attribute 0: chip size, attribute 1: view mode
		chipSize = a.getDimensionPixelOffset(0, 300);
		modeString = a.getString(1);
		a.recycle();
		
		mContext = context;
		// The checks are independent, so the last matching string wins; for example
		// "PLAYLIST_LANDSCAPE" gives mode 3.
		if (modeString.equals("DASHBOARD_PORTRAIT"))
			mode = 0;
		if (modeString.equals("DASHBOARD_LANDSCAPE"))
			mode = 1;
		if (modeString.equals("PLAYLIST_PORTRAIT"))
			mode = 2;
		if (modeString.equals("PLAYLIST_LANDSCAPE"))
			mode = 3;
		isCollageReady = false;
		LogDebug("Mode = " + modeString);
		mForceLayout = true;
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = wm.getDefaultDisplay();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
			
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		LogDebug("Enter onLayout");
		// Initialization runs on a real size change or when forced; initCollageView is a no-op
		// once the collage is ready, so repeated layouts do not rebuild it.
		if (changed || mForceLayout) {
			LogDebug("onLayout happening now");
			initCollageView();
			mForceLayout = false;
			LogDebug("Exit onLayout");
		}

	}
			
	// =========================================
	// 3D World related 2D surfaces support.
	// =========================================
	
	private void createEnvironment() {
		LogDebug("createEnvironment()");
		// Removing the old surface first keeps repeated layout updates from stacking several
		// background surfaces in the world.
		destroyEnvironment();
		createBackground();
		
	}
			
	private void destroyEnvironment() {
		LogDebug("destroyEnvironment()");
		
		if (mBgSurface != null) {
			mWorld3D.removeSurface(mBgSurface);
			// 0x10: the surface uses a drawing cache
			if ((mBgSurface.getRenderingOptions() & 0x10) != 0) {
				mBgSurface.destroyCaches();
			}
			mBgSurface = null;
		}
	}
			
	// ============ 3D Engine ============
	// layer encompassing the world3d with its 2D background surface.
	private void createWorld3D() {
		// Any existing world is torn down and its view removed before a new one is created and
		// added, so only one world view is a child.
		if (mWorld3D != null) {
			destroyWorld3D();
		}
		mWorld3D = World3D.createWorld3D(mContext);
		addView(mWorld3D.getView());
		mWorld3D.setWorld3DListener(new World3D.World3DListener() {
			
			public float[] onViewportChanged(int width, int height) {
				// currently we return null to let default algo work
				return null;
			}
			
			public void onLayoutUpdate() {
				// Rebuilding here makes the background match the current view size, since
				// constructDefaultBgLocator reads the world view's width and height.
				createEnvironment();
				//Since the 3D world is created, sending a message to the calling activity
				if (mCallingActHandler != null) {
					mCallingActHandler.sendEmptyMessage(mCallBackMessageId);
				}
			}
		});
	}
			
	private void destroyWorld3D() {
		destroyEnvironment();
		if (mWorld3D != null) {
			removeView(mWorld3D.getView());
			// Detaching the main widget before dropping the reference leaves the old world without
			// the collage group.
			mWorld3D.setMainWidget(null);
			mWorld3D = null;
		}
	}
			
	/**
	 * Sets the handler that receives the given message id once the 3D world
	 * has been laid out.
	 */
	public void setCallingActivityHandler(Handler handler, int messageId) {
		this.mCallingActHandler = handler;
		this.mCallBackMessageId = messageId;
	}
			
	public void onPause() {
		LogDebug("onPause");
		if (mWorld3D != null) {
			mWorld3D.onPause();
			destroyEnvironment();
			mRefreshEnv = true;
		}
	}
			
	public void onResume() {
		LogDebug("onResume");
		if (mWorld3D != null) {
			mWorld3D.onResume();
		}
	}
			
	/**
	 * After this, the next setCollageImage or forced layout creates a fresh world and group,
	 * because isCollageReady is false and mWorld3D is null.
	 */
	public void destroy() {
		destroyWorld3D();
		isCollageReady = false;
		if(mMotoCollageGroup != null) {
			mMotoCollageGroup.destroy();
		}
		mMotoCollageGroup = null;
		mCallingActHandler = null;
		mWorldRoot = null;
	}
			
	/**
	 * Null or already recycled bitmaps are skipped, so calling this twice on the same bitmap is
	 * harmless.
	 */
	void recycleImage(Bitmap img) {
		if (img != null && !img.isRecycled()) {
			Logger.d(TAG, new Object[]{"recycle image"});
			img.recycle();
		}
	}
			
	private void initCollageView() {
		if (!isCollageReady) {
			LogDebug("isCollageReady is false");
			if (mWorld3D == null) {
				createWorld3D();
				setFocusable(true);
			}			
			// A new group is made only when the collage is not ready, using the chip size and mode
			// from the constructor.
			mMotoCollageGroup = new MotoCollageGroup(chipSize, mode);
			mWorld3D.setMainWidget(mMotoCollageGroup);
			isCollageReady = true;			
			// Forces the next onLayout to run initCollageView; because the collage is now ready,
			// that call only clears the flag.
			mForceLayout = true;
		}

	}
	// =========================================
	// Utilities functions for the pC projections
	// which is used by all bitmap slicing code.
	// =========================================

	/**
	 * Helper method to determine whether 'pos' is within the range of 'start'
	 * and 'end'. (inclusive both sides)
	 */
	public static boolean inRange(int start, int end, int pos) {
		return (pos >= start && pos <= end);
	}

	/** Projection relative to the NORMAL VIEWING DISTANCE */
	public static float getProjectionAtZ(float length, float cumulatedZ) {
		// Scales a length by depth; for example, length 100 at Z 20 gives 576*100/596, about 96.6.
		return (NORMAL_VIEWING_DISTANCE * length / (NORMAL_VIEWING_DISTANCE + cumulatedZ));
	}

	/**
	 * Returns length in screen coordinates given length perceived at a given z
	 */
	public static float getInvProjectionForZ(float length, float cumulatedZ) {
		// Inverse of getProjectionAtZ: 96.6 at Z 20 gives back about 100.
		return (NORMAL_VIEWING_DISTANCE + cumulatedZ) * length
				/ NORMAL_VIEWING_DISTANCE;
	}
	
	/**
	 * Creates the background surface This gets fixed and gets stretched across
	 * the whole world.
	 */
	private void createBackground() {
		
		mDisplay.getMetrics(mRealDisplayMetrics);
		// decode the bitmap for the real display density
		sArg888Options.inTargetDensity = mRealDisplayMetrics.densityDpi;
		Bitmap bkgrndImage;
		
		{ // loads the background from a resource image as ARGB_8888
			mBackgroundImageRes = R.drawable.card_wall;
			bkgrndImage = BitmapFactory.decodeResource(this.getContext().getResources(),	mBackgroundImageRes,	sArg888Options);
		}
		
		mBgSurface = new Surface(bkgrndImage, null, Surface.NONE);
		// 0x10: use a drawing cache for the surface
		mBgSurface.setRenderingOptions(mBgSurface.getRenderingOptions()
				| 0x10);
		mBgSurface.setLocator(constructDefaultBgLocator());
		mWorld3D.addSurface(mBgSurface);
	}
			
	private Locator constructDefaultBgLocator() {
		Logger.d(TAG, new Object[]{"constructDefaultBgLocator"});
		Locator lc = new Locator(); // recreating this seems safer rather than
									// caching it
		float worldWidth = mWorld3D.getView().getWidth();
		float worldHeight = mWorld3D.getView().getHeight();
		Logger.d(TAG, new Object[]{"constructDefaultBgLocator: display size= " + worldWidth + "," + worldHeight});

		int surfacewidth = mBgSurface.getWidth();
		int surfaceHeight = mBgSurface.getHeight();
		Logger.d(TAG, new Object[]{"mBgSurface: display size= " + surfacewidth + ","
				+ surfaceHeight});

		// fit the stretch x so that 100% matches the display width
		float vw = getProjectionAtZ(surfacewidth, BG_Z);
		float vh = getProjectionAtZ(surfaceHeight, BG_Z);

		// pre-transform for the size based on pC
		float sx = (100 * worldWidth / vw);
		float sy = (100 * worldHeight / vh);
		float sz = 100;

		// The background sits at the world origin at depth BG_Z, scaled in x and y only.
		lc.setLocation(0, 0, BG_Z);
		lc.setScaling(sx, sy, sz);
		return lc;
	}
			
	public void setCollageImage(int chip, int imageId) {
		initCollageView();
		// The layout's default scale type applies here, unlike the bitmap overload, which forces
		// CENTER_CROP.
		Drawable drImg = mContext.getResources().getDrawable(imageId);
			
		View v = mInflater.inflate(R.layout.motocollage_data, null);
		ImageView img = (ImageView) v.findViewById(R.id.main_image);			
		img.setImageDrawable(drImg);
		mMotoCollageGroup.setView(chip, v);			
	}
				
	public void setCollageImage(int chip, String imageId) throws Exception {
		initCollageView();

		// The stream is closed in the finally block even if decoding throws; the exception then
		// propagates to the caller and no chip is set.
		FileStream inStream = new FileStream(imageId, FileStream.Access.READ);
		Bitmap img;
		try {
			Logger.d(TAG, new Object[]{"file: " + imageId});
			img = createBitmap(inStream, chipSize, chipSize);
		} finally {
			inStream.close();
		}

		View v = mInflater.inflate(R.layout.motocollage_data, null);
		ImageView imgVw = (ImageView) v.findViewById(R.id.main_image);
		imgVw.setImageBitmap(img);
		mMotoCollageGroup.setView(chip, v);			
	}
			
	public void setCollageImage(int chip, Bitmap img) {
		initCollageView();
		View v = mInflater.inflate(R.layout.motocollage_data, null);
		ImageView imgVw = (ImageView) v.findViewById(R.id.main_image);
		// CENTER_CROP fills the chip and trims the overflowing edges of bitmaps whose aspect
		// differs from the chip.
		imgVw.setScaleType(ImageView.ScaleType.CENTER_CROP );
		imgVw.setImageBitmap(img);
		mMotoCollageGroup.setView(chip, v);			
	}
			
	private DecoderFactory decoderFactory;
	private Session session;
	private Image screen_buffer;
	private Screen screen;
	private Rotation rotation;

	/**
	 * Built once and reused by later decodes, with JPEG, PNG, BMP and GIF providers registered.
	 */
	public DecoderFactory getDecoderFactory() {
		if (decoderFactory == null) {
			decoderFactory = new DecoderFactory();

			// Add JPEG decoder.
			decoderFactory.registerProvider(new JpegDecoderProvider());
			// Add PNG decoder.
			decoderFactory.registerProvider(new PngDecoderProvider());
			// Add BMP decoder.
			decoderFactory.registerProvider(new BmpDecoderProvider());
			// Add GIF decoder.
			decoderFactory.registerProvider(new GifDecoderProvider());
		}

		return decoderFactory;
	}

	private Bitmap createBitmap(Stream stream, int width, int height)
			throws Exception {
		long start = System.currentTimeMillis();
		Iterator decoder_iter = getDecoderFactory().createDecoder(stream);

		decoder_iter.step(0);

		Decoder decoder = (Decoder) decoder_iter.getObject();
		final Size sz = decoder.getDimensions();
		int imgH = sz.getHeight();
		int imgW = sz.getWidth();
		Logger.d(TAG, new Object[]{"image dimensions: H = " + imgH + ", W = " + imgW});

		float imgZoom;
		// Zoom is the long side over the short side, so 800x600 gives about 1.33 and a square
		// gives 1.
		if (imgH < imgW)
			imgZoom = (float)imgW/imgH;
		else
			imgZoom = (float)imgH/imgW;

		if (imgH == imgW)
			imgZoom = 1;

		// dashboard modes (0 and 1)
		if ((mode == 0) || (mode == 1)) {
			// Images smaller than 300px in either dimension get a fixed zoom.
			if (imgH < 300 || imgW < 300)
				imgZoom = 2;
		}

		Logger.d(TAG, new Object[]{"image dimensions: Zoom = " + imgZoom});

		// The session, buffer and screen fields are replaced on every decode and hold the last
		// one's objects.
		session = new Session(decoder);

		// The buffer and the bitmap are both width by height in RGB_565, so copyPixelsFromBuffer
		// copies matching pixel data.
		screen_buffer = new Image(new Size(width, height),
				Image.Config.RGB_565);
		screen = new Screen(session, screen_buffer);
		screen.setRenderMode(Screen.RenderMode.SPEED);

		screen.setZoom(imgZoom);
		
		// Renders the zoomed preview into screen_buffer, which the bitmap is then filled from.
		screen.preview().step(0);

		final Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.RGB_565);
		bitmap.copyPixelsFromBuffer(screen_buffer.asBuffer());
		long end = System.currentTimeMillis();
		Logger.d(TAG, new Object[]{"Took " + (end - start) + "ms to scale image"});
		return bitmap;
	}
	
	private void LogDebug(String text) {
		// Debug messages go to the Logger only while DEBUG is true.
		if (DEBUG)
			Logger.d(TAG, new Object[]{text});
	}
	
	@Override
	public void onAnimationStart(Widget src) {

	}
	
	@Override
	public void onAnimationEnd(Widget src) {

	}
	
	/**
	 * Shared by all instances; the static block sets ARGB_8888 as the preferred decode config
	 * before any use.
	 */
	static BitmapFactory.Options sArg888Options = new BitmapFactory.Options();
	static {
		sArg888Options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}
			
}
