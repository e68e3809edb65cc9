/*
 * Carries one version-manager notification: an event type code from CHECKIN to REVERT, the manager
 * that raised it, and the development line and asset it concerns, each held as a resolved object
 * or as a URI. Every typed constructor chains through this(type, vm) down to the Object
 * constructor, so the event source and the manager are the same object. Getters resolve lazily.
 * getDevelopmentLine falls back to a lookup by line URI on each call, and getAsset uses that line
 * to fetch the asset, then caches it. Asset type and repository are the only fields with setters.
 */
package atg.versionmanager.event;

import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.EventObject;

public class VersionEvent extends EventObject
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/event/VersionEvent.java#2 $$Change: 651448 $";

  /**
   * Event type codes that the was methods and toString compare against m_eventType; a value
   * outside 1 to 5, including the 0 left by the single-argument constructor, matches none of them.
   */
  public static final int CHECKIN = 1;
  public static final int CHECKOUT = 2;
  public static final int NEW_ASSET = 3;
  public static final int RESOLVE = 4;
  public static final int REVERT = 5;

  private VersionManager m_versionManager;
  private DevelopmentLine m_line;
  private Workspace m_checkinWorkspace;
  private VersionManagerURI m_lineURI;
  private AssetVersion m_asset;
  private VersionManagerURI m_assetURI;
  /**
   * Stays 0 unless a typed constructor assigns it.
   */
  private int m_eventType;
  /**
   * Set only by the constructors that take an old asset URI, otherwise null.
   */
  private VersionManagerURI m_oldAssetURI;
  private String mAssetType;
  private String mAssetRepository;

  public VersionEvent (Object source)
  {
    super(source);

    // Throws ClassCastException if source is not a VersionManager; every other constructor reaches
    // this cast through this(type, vm).
    m_versionManager = (VersionManager)source;
  }

  public VersionEvent(int type, VersionManager vm)
  {
    this(vm);

    m_eventType = type;
    m_versionManager = vm;
  }

  public VersionEvent(int type, VersionManager vm, DevelopmentLine line)
  {
    this(type, vm);

    m_line = line;
  }

  public VersionEvent(int type, VersionManager vm, AssetVersion asset)
  {
    this(type, vm);

    m_asset = asset;
  }

  public VersionEvent(int type, VersionManager vm, AssetVersion asset, VersionManagerURI oldAssetURI)
  {
    this(type, vm, asset);

    m_oldAssetURI = oldAssetURI;
  }

  public VersionEvent(int type, VersionManager vm, DevelopmentLine line,
                      AssetVersion asset)
  {
    this(type, vm, line);

    m_asset = asset;
  }

  public VersionEvent(int type, VersionManager vm, DevelopmentLine line,
                      AssetVersion asset, VersionManagerURI oldAssetURI)
  {
    this(type, vm, line, asset);

    m_oldAssetURI = oldAssetURI;
  }

  public VersionEvent(int type, VersionManager vm, DevelopmentLine line,
                      VersionManagerURI asset)
  {
    this(type, vm);

    m_assetURI = asset;
    m_line = line;
  }

  public VersionEvent(int type, VersionManager vm, DevelopmentLine line,
                      VersionManagerURI asset, Workspace checkinWorkspace)
  {
    // This is the only constructor that records a checkin workspace, so getCheckinWorkspace
    // returns null for events built any other way.
    this(type, vm);

    m_assetURI = asset;
    m_line = line;
	m_checkinWorkspace = checkinWorkspace;
  }

  public VersionEvent(int type, VersionManager vm, DevelopmentLine line,
                      VersionManagerURI asset, VersionManagerURI oldAssetURI)
  {
    this(type, vm, line, asset);

    m_oldAssetURI = oldAssetURI;
  }

  public VersionEvent(int type, VersionManager vm, VersionManagerURI devLine,
                      VersionManagerURI asset)
  {
    this(type, vm);

    m_lineURI = devLine;
    m_assetURI = asset;
  }

  public VersionEvent(int type, VersionManager vm, VersionManagerURI devLine,
                      VersionManagerURI asset, VersionManagerURI oldAssetURI)
  {
    this(type, vm, devLine, asset);

    m_oldAssetURI = oldAssetURI;
  }

  /**
   * vm must be non-null, since its URI seeds the line URI; a line named "main" yields the
   * manager's URI text, the part separator and then "main", which is parsed back through
   * VersionManagerURI.getURI.
   */
  public VersionEvent(int type, VersionManager vm, String devLine,
                      VersionManagerURI asset)
  {
    this(type, vm);

    // line URI is the version manager URI followed by the line name
    m_lineURI = VersionManagerURI.getURI(-2,
                                         new StringBuffer(vm.getURI().toString())
                                           .append(VersionManagerURI.getPartSeparator())
                                           .append(devLine)
                                           .toString());
    m_assetURI = asset;
  }

  public VersionEvent(int type, VersionManager vm, String devLine,
                      VersionManagerURI asset, VersionManagerURI oldAssetURI)
  {
    this(type, vm, devLine, asset);

    m_oldAssetURI = oldAssetURI;
  }

  public int getEventType()
  {
    return(m_eventType);
  }

  public boolean wasCheckin()
  {
    return(m_eventType == CHECKIN);
  }

  public boolean wasCheckout()
  {
    return(m_eventType == CHECKOUT);
  }

  public boolean wasNewAsset()
  {
    return(m_eventType == NEW_ASSET);
  }

  public boolean wasResolve()
  {
    return(m_eventType == RESOLVE);
  }

  public boolean wasRevert()
  {
    return(m_eventType == REVERT);
  }

  public VersionManager getVersionManager()
  {
    return(m_versionManager);
  }

  public DevelopmentLine getDevelopmentLine()
    throws VersionException
  {
    // A line object supplied at construction wins; otherwise the line is fetched by m_lineURI and
    // not stored, so each call repeats the lookup.
    if(m_line != null)
    {
      return(m_line);
    }

    return(m_versionManager.getLine(m_lineURI));
  }
  
  public Workspace getCheckinWorkspace() {
	  return m_checkinWorkspace;
  }

  public AssetVersion getAsset()
    throws VersionException
  {
    // A cached or constructor-supplied asset is returned without any lookup.
    if(m_asset != null)
    {
      return(m_asset);
    }

    // When the line is known only by URI, getDevelopmentLine performs its lookup twice here; with
    // no line, the asset is fetched by its URI alone. Either result is cached in m_asset for later
    // calls.
    if (getDevelopmentLine()!=null)
    	m_asset = m_versionManager.getAssetVersion(m_assetURI, getDevelopmentLine().getURI());
    else
    	m_asset = m_versionManager.getAssetVersion(m_assetURI);

    return(m_asset);
  }

  public VersionManagerURI getOldAssetURI()
  {
    return(m_oldAssetURI);
  }

  
/**
 * @param pAssetType the assetType to set
 */
public void setAssetType(String pAssetType) {
	this.mAssetType = pAssetType;
}

/**
 * @return the assetType
 */
public String getAssetType() {
	return mAssetType;
}

/**
 * @param pAssetRepository the assetRepository to set
 */
public void setAssetRepository(String pAssetRepository) {
	this.mAssetRepository = pAssetRepository;
}

/**
 * @return the assetRepository
 */
public String getAssetRepository() {
	return mAssetRepository;
}


  @Override
  public String toString()
  {
    StringBuffer outstr = new StringBuffer("Version Event:");

    // The checks are independent, but the codes are distinct, so at most one label is appended.
    if(wasCheckin())
    {
      outstr.append(" CHECKIN");
    }

    if(wasCheckout())
    {
      outstr.append(" CHECKOUT");
    }

    if(wasNewAsset())
    {
      outstr.append(" NEW_ASSET");
    }

    if(wasResolve())
    {
      outstr.append(" RESOLVE");
    }

    if(wasRevert())
    {
      outstr.append(" REVERT");
    }

    outstr.append(" on ");

    // URIs take precedence over resolved objects; if neither is set nothing is printed, so a bare
    // CHECKIN event gives "Version Event: CHECKIN on  for asset ".
    if(m_lineURI != null)
    {
      outstr.append(m_lineURI);
    }
    else if(m_line != null)
    {
      outstr.append(m_line.getURI());
    }

    outstr.append(" for asset ");

    if(m_assetURI != null)
    {
      outstr.append(m_assetURI);
    }
    else if(m_asset != null)
    {
      outstr.append(m_asset.getURI());
    }

    return(outstr.toString());
  }
}
