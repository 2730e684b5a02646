package com.priletra.android.generic.tv.app.networking.dbmanager.data;

public class QVODCat
{
	public static int TYPE_CAT = 1;
	public static int TYPE_VOD = 2;
	public static int TYPE_BANNER = 3;
	/**
	 * The low two bits hold the position kind (0 CAT, 1 VOD, 2 CATVOD); POS_MASK_1 extracts them
	 * and POS_MASK_0 keeps the rest.
	 */
	public static int POS_FLAG_VOD = 0x00000001;
	public static int POS_FLAG_CATVOD = 0x00000002;
	public static int POS_FLAG_CAT = 0x00000000;
	public static int POS_MASK_0 = 0xfffffffc;
	public static int POS_MASK_1 = 0x00000003;

	/**
	 * The remaining flags begin at bit 2, so they never overlap the position bits.
	 */
	public static int LIST_TYPE_FLAG	= 0x00000004;
	public static int NO_EXPAND_FLAG	= 0x00000008;
	public static int FULL_AREA_FLAG	= 0x00000010;
	public static int GRID_3ROW_FLAG	= 0x00000020;
	public static int SHOW_PARENT_FLAG	= 0x00000040;
	public static int LOCAL_BANNER_FLAG	= 0x00000080;
	public static int FOLDER_FLAG		= 0x00000100;
	public static int ADULT_CAT_FLAG	= 0x00000200;

	public int nID;						// ID of the category
	public int nFlags;					// category flags, like NEW, POPULAR
	public byte nType;					// category or content
	public QBitmap cover;
	public String sName;				// category name
	public String sDesc;				// category description
	public String sOptions;				// control options string
	public int nParentID;				// parent category (usually 0)
	public int nVodID;					// ID of the VOD (for *folder* VOD content)
}
