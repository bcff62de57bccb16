package com.eltanix.bf_google_ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.LifecycleProvider;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.information.Information;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.List;

/**
 * The banner view is created on activity create, or on show when missing, and destroyed on activity
 * destroy. If the banner was showing at destroy, it is shown again on the next create.
 */
public class BannerAd extends LifecycleListener {
	
	/**
	 * RESUME_PRESENTING marks a banner that was showing when the activity was destroyed.
	 */
	private enum State{ PRESENTING, RESUME_PRESENTING, HIDDEN }
	private static final int ORIENTATION_PORTRAIT = 1;
	private static final int ORIENTATION_LANDSCAPE = 2;
	private static final int POSITION_TOP = 0;
	private static final int POSITION_BOTTOM = 1;
	
	private String m_adUnitId = "";
	private int m_orientation = 0;
	private PublisherAdView m_banner = null;
	private State m_state = State.HIDDEN;
	private RelativeLayout.LayoutParams m_layoutParams = null;
	private List<Extras.TargetingParamsEntry> m_targeingParams = null;
	private boolean m_targetsChildren;
	
	/*
	 * 	Create a java wrapper to control the google mobile ads banner view.
	 * 	
	 * 	Notes:
	 * 	Portrait ads:
	 * 	- Phone size: 320x50
	 * 	- Tablet size: 768x100, 728x90
	 * 	Landscape ads:
	 * 	- Standard banner size
	 * 
	 *	@param	adUnitId			Google mobile ads unit id
	 * 	@param 	targetsChildren		Should this banner be tagged for child directed treatment.
	 * 	@param	bannerPosition		Position of the banner: 0= top, 1=bottom.
	 * 	@param	bannerOrientation	Ad banner orientation, e.g. compatible with 'portrait' or 'landscape' device orientations.
	 * 	@return	The new instance, or null if position or orientation is not recognized
	 */
	public static BannerAd createInstance( String adUnitId, boolean targetsChildren, int bannerPosition, String bannerOrientation ) {
		BannerAd ad = null;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		
		if( POSITION_TOP == bannerPosition ) {
			layoutParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
		} else if( POSITION_BOTTOM == bannerPosition ) {
			layoutParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
		} else {
			BFSDebug.e( "Google Mobile Ads Banner: Unrecognized banner location '" + bannerPosition + "'. Aborting creation of Google Ads banner wrapper." );
			// Returns null, and no lifecycle listener is registered.
			return ad;
		}
		
		int intOrientation;
		// Throws NullPointerException if the orientation string is null.
		if( bannerOrientation.equals( "portrait" ) ) {
			intOrientation = ORIENTATION_PORTRAIT;
		} else if( bannerOrientation.equals( "landscape" ) ) {
			intOrientation = ORIENTATION_LANDSCAPE;
		} else {
			BFSDebug.e( "Google Mobile Ads Banner: Unknown orientation '" + bannerOrientation + "'. Aborting creation of Google Ads banner wrapper." );
			return ad;
		}
		
		// The constructor registers this instance with the lifecycle provider, so the instance
		// stays referenced after creation.
		ad = new BannerAd( adUnitId, layoutParams, intOrientation, targetsChildren, ApplicationContext.getLifecycleProvider());
		return ad;
	}
	
	/*
	 * 	Java fascade for the com.google.android.gms.ads.doubleclick.PublisherAdView class
	 * 	@param	adUnitId	Google mobile ads unit id
	 * 	@param	layoutParams	RelativeLayout params to construct views position in regards to parent view
	 * 	@param	orientation	Orientation of the banner, thereby supporting different adBanner sizes
	 * 	@param 	targetsChildren	Should this banner be tagged for child directed treatment.
	 * 	@param	lifecycleProvider	Lifecycle listener interface which is needed to add listener to.
	 */
	private BannerAd( String adUnitId, RelativeLayout.LayoutParams layoutParams, int orientation, boolean targetsChildren, LifecycleProvider lifecycleProvider ) {
		// --- store off these parameters for later
		m_targeingParams = null;
		m_adUnitId = adUnitId;
		m_orientation = orientation;
		m_layoutParams = layoutParams;
		m_targetsChildren = targetsChildren;
		
		// --- register us for life cycles
		lifecycleProvider.addLifecycleListener(this);
	}
	
	private PublisherAdRequest createAdRequest(){
		PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
		if( m_targeingParams!=null ) {
			AdMobExtras extras = Extras.createExtras(m_targeingParams);
			builder.addNetworkExtras(extras);
		}
		builder.tagForChildDirectedTreatment(m_targetsChildren);
		
		return builder.build();
	}
	
	private void createGoogleBannerView() {
		// Does nothing if a view already exists.
		if( m_banner==null ) {
			Activity mainActivity = ApplicationContext.getMainActivityInstance();
			m_banner = new PublisherAdView( mainActivity );
			boolean isTablet = Information.isTabletDevice();
		
			if( ORIENTATION_PORTRAIT == m_orientation ) {
				if( isTablet ) {
					m_banner.setAdSizes( new AdSize(768, 100), new AdSize(728, 90) );
				} else {
					m_banner.setAdSizes( new AdSize(320, 50) );
				}
			} else { // landscape
				if( isTablet ) {
					m_banner.setAdSizes( new AdSize(1024, 66) );
				} else {
					m_banner.setAdSizes( new AdSize(480, 32) );
				}
				
				// Replaces the tablet or phone landscape sizes set just above, so landscape
				// banners always use the standard banner size.
				m_banner.setAdSizes( AdSize.BANNER );
			}
			
			m_banner.setAdUnitId( m_adUnitId );
			// The request uses the targeting parameters and child-directed flag as they are at
			// this point.
			m_banner.loadAd( createAdRequest() );
			m_banner.setBackgroundColor( Color.TRANSPARENT );
		}
	}
	
	/**
	 * Takes effect only on the next load, from refresh or view creation.
	 */
	public void setTargetsChildren(boolean targetsChildren){
		m_targetsChildren = targetsChildren;
	}
	
	/*
	 *  Call this to pass an array of targeting parameter. This is needed in order to target certain groups such as under 13 by age & gender.
	 */
	public synchronized void setTargetingParams( String[] keys, String[] values ) {
		m_targeingParams = Extras.createTargetingParamsEntries( keys, values );
		refresh();
	}
	
	/*
	 *	Show banner
	 */
	public synchronized void show() {
		// Both HIDDEN and RESUME_PRESENTING lead to a show.
		if( State.PRESENTING != m_state ) {
			m_state = State.PRESENTING;
			Handler mainHandler = ApplicationContext.getMainHandlerInstance();
			mainHandler.post( new Runnable(){
				@Override
				public void run() {
					ViewGroup viewGroup = ApplicationContext.getMainViewGroup();
					synchronized( BannerAd.this ){
						// Without a main view group the state still becomes PRESENTING even
						// though nothing is added; after a destroy no view is made.
						if( viewGroup!=null && State.PRESENTING == m_state ) {
							createGoogleBannerView();
						}
						if( viewGroup!=null && m_banner!=null ) {
							viewGroup.addView( m_banner, m_layoutParams );
							m_banner.resume();
						}
					}
				}
			});
		} else {
			BFSDebug.e( "Google BannerAd: ad already shown. Aborting show request." );
		}
	}
	
	/*
	 * 	Hide banner
	 */
	public synchronized void hide() {
		if( State.PRESENTING == m_state ) {
			m_state = State.HIDDEN;
			Handler mainHandler = ApplicationContext.getMainHandlerInstance();
			mainHandler.post( new Runnable() {
				@Override
				public void run() {
					synchronized( BannerAd.this ) {
						if( m_banner!=null ) {
							ViewGroup parent = (ViewGroup) m_banner.getParent();
							
							// === removes the banner from the view
							if( parent!=null ) {
								// Pauses the banner only if it was attached to a parent.
								parent.removeView( m_banner );
								m_banner.pause();
							}
						}
					}
				}
			} );
		} else {
			BFSDebug.e( "Google BannerAd: ad not shown. Aborting hide request." );
		}
	}

	/*
	 *	Request(reload) a banner ad.
	 */	
	public void refresh() {
		Handler mainHandler = ApplicationContext.getMainHandlerInstance();
		mainHandler.post( new Runnable() {
			@Override
			public void run() {
				synchronized( BannerAd.this ) {
					if( m_banner!=null ){
						m_banner.loadAd( createAdRequest() );
					}
				}
			}
		} );
	}
	
	/*
	 * 	Destructor.
	 */
	public synchronized void destroy() {
		// The view leaves the screen on the main thread, as in hide(), and lifecycle events stop.
		final PublisherAdView banner = m_banner;
		m_banner = null;
		m_state = State.HIDDEN;
		ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
		if( banner!=null ) {
			ApplicationContext.getMainHandlerInstance().post( new Runnable() {
				@Override
				public void run() {
					if( banner.getParent()!=null ) {
						((ViewGroup) banner.getParent()).removeView( banner );
					}
					banner.destroy();
				}
			} );
		}
	}
	
	/*
	 *	Receive activity lifecycle events
	 *	Extend to have the state of the banner changed accordingly.
	 */
	@Override
	public synchronized void onActivityCreate() {
		createGoogleBannerView();
		// Calls show, which re-enters this object's lock and posts the add to the main thread.
		if( State.RESUME_PRESENTING == m_state ) {
			show();
		}
	}
	@Override 
	public synchronized void onActivityPause() {
		// The view may not exist yet while PRESENTING, until the posted show has run.
		if( State.PRESENTING == m_state && m_banner!=null ) {
			m_banner.pause();
		}
	}
	@Override
	public synchronized void onActivityResume(boolean isInitialActivityLaunch) {
		if( State.PRESENTING == m_state && m_banner!=null ) {
			m_banner.resume();
		}
	}
	@Override
	public synchronized void onActivityDestroy() {
		if( m_banner != null ) {
			m_banner.destroy();
			m_banner = null;
		}
		if( State.PRESENTING == m_state ) {
			// Remembers to present again when the next activity is created.
			m_state = State.RESUME_PRESENTING;
		}
	}
}
