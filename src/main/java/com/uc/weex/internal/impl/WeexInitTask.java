/*
 * Connects the manager and the InitConfig's adapters to the library, passes a built configuration
 * to h.a, registers modules and components by tag name, and then loads bundle configuration. The
 * bridge classes it creates keep a reference to this task and read this.config on each call. With
 * a null config no bridges are made and h.a receives null. After registration it sets up the
 * network receiver, ends the init duration statistic, and fills BundleConfigManager from asset
 * manifests and the JSON config file before setting its locked flag.
 */
package com.uc.weex.internal.impl;

import android.app.Application;
import android.content.Context;

import com.taobao.weex.d_2;
import com.taobao.weex.f;
import com.taobao.weex.h;
import com.taobao.weex.w;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.am;
import com.uc.weex.InitConfig;
import com.uc.weex.WeexClient;
import com.uc.weex.WeexSoLoader;
import com.uc.weex.WeexStatistics;
import com.uc.weex.internal.impl.bundle.AppBundleInfo;
import com.uc.weex.internal.impl.bundle.BundleAttributes;
import com.uc.weex.internal.impl.bundle.BundleConfigManager;
import com.uc.weex.internal.impl.component.ImageLoadModeManager;
import com.uc.weex.internal.impl.component.div.DivComponent;
import com.uc.weex.internal.impl.component.image.ImageComponent;
import com.uc.weex.internal.impl.component.list.ListComponent;
import com.uc.weex.internal.impl.component.loading.LoadingComponent;
import com.uc.weex.internal.impl.component.nav.ComponentTreeHolder;
import com.uc.weex.internal.impl.component.nav.NavHolderComponent;
import com.uc.weex.internal.impl.component.nav.SceneComponent;
import com.uc.weex.internal.impl.component.nav.SceneHolderComponent;
import com.uc.weex.internal.impl.component.pager.PagerItemComponent;
import com.uc.weex.internal.impl.component.pager.PagerItemHolderComponent;
import com.uc.weex.internal.impl.component.pager.ViewPagerComponent;
import com.uc.weex.internal.impl.component.refresh.HeaderComponent;
import com.uc.weex.internal.impl.component.refresh.Pull2RefreshComponent;
import com.uc.weex.internal.impl.component.richtext.RichTextComponent;
import com.uc.weex.internal.impl.component.richtext.RichTextHolderComponent;
import com.uc.weex.internal.impl.component.scroller.ScrollerComponent;
import com.uc.weex.internal.impl.component.svg.BitmapComponent;
import com.uc.weex.internal.impl.component.svg.CircleComponent;
import com.uc.weex.internal.impl.component.svg.DimensionComponent;
import com.uc.weex.internal.impl.component.svg.EllipseComponent;
import com.uc.weex.internal.impl.component.svg.GroupComponent;
import com.uc.weex.internal.impl.component.svg.LineComponent;
import com.uc.weex.internal.impl.component.svg.Polygon;
import com.uc.weex.internal.impl.component.svg.Polyline;
import com.uc.weex.internal.impl.component.svg.RectComponent;
import com.uc.weex.internal.impl.component.svg.RectangleComponent;
import com.uc.weex.internal.impl.component.svg.ShapeComponent;
import com.uc.weex.internal.impl.component.svg.SvgTextComponent;
import com.uc.weex.internal.impl.component.video.VideoComponent;
import com.uc.weex.internal.impl.http.NetworkChangeReceiver;
import com.uc.weex.internal.impl.module.DomModule;
import com.uc.weex.internal.impl.module.EventModule;
import com.uc.weex.internal.impl.module.JsBridgeModule;
import com.uc.weex.internal.impl.module.ModalModule;
import com.uc.weex.internal.impl.module.PageModule;
import com.uc.weex.internal.impl.module.UcEventModule;
import com.uc.weex.internal.impl.soloader.DefaultSoLoader;
import com.uc.weex.internal.impl.util.IoUtils;

import java.io.File;

final class WeexInitTask implements Runnable {
    final Context context;
    final InitConfig config;
    final WeexManagerImpl manager;
    WeexInitTask(WeexManagerImpl manager, Context context, InitConfig config) {
        this.manager = manager;
        this.context = context;
        this.config = config;
    }

    @Override
    public final void run() {
        w.db().pS = this.manager;
        w.db().qQ = this.manager;
        this.manager.appContext = this.context;
        d_2 sdkConfig = null;
        if (this.config != null) {
            this.manager.weexClient = this.config.weexClient;
            w.db().qR = this.config.needInitV8;
            com.taobao.weex.a.j imageAdapter = null;
            if (this.config.imageLoaderAdapter != null) {
                this.manager.imageLoaderAdapter = this.config.imageLoaderAdapter;
                // The bridge is made only when the app supplies an image adapter, which is why
                // ImageLoaderBridge can call it unchecked; otherwise builder.oZ stays null.
                imageAdapter = new ImageLoaderBridge(this);
            }
            WeexSoLoader soLoader = this.config.weexSoLoader;
            // Without an app loader, a DefaultSoLoader is built from the config's class loader,
            // extra so path and ownV8So flag, so pd is set whenever a config is given.
            if (soLoader == null) {
                soLoader = new DefaultSoLoader(this.context, this.config.classLoaderForDefaultSoLoader, this.config.extraSoSourcePath, this.config.ownV8So);
            }
            com.taobao.weex.a.l soLoaderAdapter = new SoLoaderBridge(this, soLoader);
            // HttpBridge is created only for a non-null adapter, and it still rechecks the adapter
            // on each request.
            com.taobao.weex.a.h httpAdapter = this.config.httpAdapter != null ? new HttpBridge(this) : null;
            // A null statistics object leaves any earlier manager.statistics in place; that value
            // is what statDurationEnd uses further down.
            if (this.config.weexStatistics != null) {
            	this.manager.statistics = this.config.weexStatistics;
            }
            String jsFramework = this.config.jsFramework;
            // An inline script wins, and the path is read only when jsFramework is null; with both
            // jsFramework and jsFrameworkPath set, nothing is read from the path, and with both
            // null, ph stays null.
            if (jsFramework == null && this.config.jsFrameworkPath != null) {
                jsFramework = IoUtils.readTextContent(this.config.jsFrameworkPath, this.context);
            }
            // Only five builder fields are set here, while d_2 copies all eleven builder fields,
            // so oY, pa, pb, pc, pf and pg carry whatever e's constructor leaves in them.
            com.taobao.weex.e builder = new com.taobao.weex.e();
            builder.oZ = imageAdapter;
            builder.oX = httpAdapter;
            builder.ph = jsFramework;
            builder.pd = soLoaderAdapter;
            builder.pe = new UriRewriter();
            sdkConfig = new d_2((byte) 0);
            sdkConfig.oX = builder.oX;
            sdkConfig.oZ = builder.oZ;
            sdkConfig.oY = builder.oY;
            sdkConfig.pa = builder.pa;
            sdkConfig.pb = builder.pb;
            sdkConfig.pc = builder.pc;
            sdkConfig.pd = builder.pd;
            sdkConfig.ph = builder.ph;
            sdkConfig.pe = builder.pe;
            sdkConfig.pf = builder.pf;
            sdkConfig.pg = builder.pg;
        }
        if (this.config != null) {
            // usedDPUnit goes into the static am.FF before h.a is called, and it is left unchanged
            // when there is no config.
            am.FF = this.config.usedDPUnit;
        } 
        // sdkConfig is still null here when no InitConfig was given.
        h.a((Application) this.context.getApplicationContext(), sdkConfig);
        
        
        // DevToolsInitTask is queued after h.a has run, and only when f.cI() returns true.
        if (f.cI()) {
            w.db().a(new DevToolsInitTask(this), 0L);
        }
        
		
    	// Registrations run in this order. An exception from any call stops the rest of them, is
    	// logged, and setup continues below.
    	try {
			// modules
        	h.b("event", EventModule.class, true);
        	h.b("uc-event", UcEventModule.class, true);
        	h.b("uc-page", PageModule.class, true);
			// The module calls differ only in their third argument, which is false for uc-jsBridge
			// and true for the other modules.
			h.b("uc-jsBridge", JsBridgeModule.class, false);
			h.b("uc-modal", ModalModule.class, true);
			
			// component
        	h.a("uc-surface",BitmapComponent.class,false);	
        	h.a("uc-group",GroupComponent.class,false);	
        	h.a("uc-rectangle",RectangleComponent.class,false);	
        	h.a("uc-shape",ShapeComponent.class,false);
        	h.a("uc-svgtext",SvgTextComponent.class,false);
        	h.a("uc-circle",CircleComponent.class,false);
        	// uc-surface is paired with BitmapComponent through h.a and with DimensionComponent
        	// through the two-argument h.b; uc-pager-item, uc-rich-text and uc-scene follow the
        	// same pattern, and uc-nav uses the three-argument h.b instead.
        	h.b("uc-surface",DimensionComponent.class);
        	h.a("uc-rect",RectComponent.class,false);
        	h.a("uc-ellipse",EllipseComponent.class,false);
        	h.a("uc-line",LineComponent.class,false);
        	h.a("uc-polygon",Polygon.class,false);
        	h.a("uc-polyline",Polyline.class,false);

        	h.a("uc-viewpager",ViewPagerComponent.class,false);
        	h.a("uc-pager-item",PagerItemComponent.class,false);
        	h.b("uc-pager-item",PagerItemHolderComponent.class);  
        	 
        	h.a("uc-list",ListComponent.class,false);
        	h.a("uc-scroller",ScrollerComponent.class,false);
        	
        	h.a("uc-rich-text",RichTextComponent.class,false);
			h.b("uc-rich-text",RichTextHolderComponent.class);

			h.a("uc-nav",ComponentTreeHolder.class,false);
			h.a("uc-scene",SceneComponent.class,false);
			h.b("uc-nav",NavHolderComponent.class,true);
			h.b("uc-scene",SceneHolderComponent.class);

        	//dom
        	h.b("uc-dom", DomModule.class, true);

        	//base component
        	h.a("uc-loading",LoadingComponent.class,false);
        	h.a("uc-div",DivComponent.class,false);
        	h.a("uc-img",ImageComponent.class,false);
			h.a("uc-video",VideoComponent.class,false);

			//pull2refresh
        	h.a("uc-pull2refresh", Pull2RefreshComponent.class, false);
        	h.a("uc-header", HeaderComponent.class, false);
		} catch (Exception e) {
			WXLogUtils.e("[WeexInitTask] registration failed: " + WXLogUtils.getStackTrace(e));
		}


        if (this.config != null) {
            // This runs after h.a has received the script through sdkConfig.ph, so only the config's
            // own reference is dropped.
            this.config.jsFramework = null;
        }
        // Each run replaces the manager's receiver with a new one built on this context, and
        // registerReciever runs only after any existing observer has been re-registered on it.
        this.manager.networkChangeReceiver = new NetworkChangeReceiver(this.context);
        // An image mode observer made before a later init goes on listening on the new receiver.
        if (ImageLoadModeManager.getInstance().observer != null) {
            ImageLoadModeManager.registerObserver(ImageLoadModeManager.getInstance().observer);
        }
        this.manager.registerReciever();
        if(this.manager.statistics != null) {
        	// The init duration is ended under the enum's toString key; nothing is recorded when
        	// no statistics object was ever supplied.
        	this.manager.statistics.statDurationEnd(WeexStatistics.Type.STAT_DURATION_INIT_FRAMEWORK_NATIVE.toString());
        }
        
        
        WeexManagerImpl.gDataDir = this.context.getApplicationInfo().dataDir;
        //load config
        { // loadLocalConfig
        	BundleConfigManager.getInstance().clearConfigs();
        	BundleConfigManager configManager = BundleConfigManager.getInstance();

			// Any exception, such as a failing list call or a manifest that throws while loading,
			// ends the asset scan quietly; entries already put remain and the JSON pass below
			// still runs.
			try {
				Context ctx = WeexManagerImpl.getInstance().getAppContext();
				String[] assets = ctx.getAssets().list("WeexApps");
				if(assets!=null && assets.length>0) {
					for(String asset:assets) {
						if(asset.endsWith(".manifest")) {
	            			String filePath = "assets://WeexApps"+File.separator+asset;
	    	            	BundleAttributes attributes = new BundleAttributes();
	    	            	if(attributes.loadFromFile(filePath)) {
	    	            		String appName = attributes.get("name");
	    	            		AppBundleInfo bundleInfo = configManager.configs.get(appName);
	    	            		// A manifest that loads is keyed by its name attribute; an entry
	    	            		// already under that name keeps its AppBundleInfo and only takes
	    	            		// the new attributes, so with two manifests of the same name, the
	    	            		// one listed later wins.
	    	            		if(bundleInfo==null) {
	    	            			bundleInfo = new AppBundleInfo(configManager, attributes);
	    	            		} else {
	    	            			bundleInfo.attributes = attributes;
	    	            		}
	    	            		configManager.configs.put(appName, bundleInfo);
	            			}

						}
					}
				}
			} catch (Exception e) {
            	
            }
			
		
        	// update local
        	{
        		WeexClient wxClient = WeexManagerImpl.getInstance().getWeexClient();
        		if(wxClient!=null) {
            		// initUsManifest runs before the JSON file is read, and only when the manager
            		// has a WeexClient.
            		wxClient.initUsManifest();
            	}
            	
	        	boolean loaded = configManager.loadJsonConfig(BundleConfigManager.configFile);
	        	boolean refreshRes = configManager.refreshVersions();
				// The file is written back when loading failed or refreshVersions returned true:
				// loaded=true with refreshRes=false saves nothing, while loaded=false always
				// saves.
				if(!loaded || refreshRes){
					configManager.saveConfigs(BundleConfigManager.configFile);
				}
        	}
        	
			// Set last, after both the asset pass and the JSON pass have filled the configs.
			configManager.locked = true;
		}
	}
}
