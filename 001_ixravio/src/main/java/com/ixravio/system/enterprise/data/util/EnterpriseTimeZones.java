/*
 * Converts between time zone ID strings and positive integers called enterprise indexes, using one
 * fixed table of 622 rows. ZONES holds the rows in array order, each at position index minus one,
 * and ZONES_BY_ID is built from it at class load so that a row can be found by its ID.
 * toTimeZoneID and toTimeZone(int) read ZONES by position, while toEnterpriseIndex, isSupported
 * and toTimeZone(String) go through ZONES_BY_ID. Both structures are filled once by static
 * initializers, ZONES first, and no method here changes them afterwards. Unlisted IDs and
 * out-of-range indexes raise exceptions instead of returning a default.
 */
package com.ixravio.system.enterprise.data.util;

import com.ixravio.system.util.ArrayMap;

import java.util.Map;
import java.util.TimeZone;

/**
 * The time zone IDs that the Enterprise Data Model supports. 
 */
public final class EnterpriseTimeZones {

	/**
	 * <p>
	 * Returns the enterprise index for the specified time zone.
	 * </p>
	 * @param  id the unique identifier for a time zone
	 * @return the enterprise index for the specified time zone
	 * @throws IllegalArgumentException if this time zone is not supported
	 */
	public static int toEnterpriseIndex(final String id) {
		// The map stores an Entry row as the value for each ID, so the raw Map result needs this
		// cast. The number returned below is the one passed to the Entry constructor, not a
		// computed position. For example, "America/New_York" was registered as Entry(126, ...) and
		// comes back as 126. Under the Map contract, an ID that was never put into the table finds
		// no mapping and gets null.
		final Entry entry = (Entry)ZONES_BY_ID.get(id);
		// A missing row is reported as an IllegalArgumentException that names the ID, so callers
		// never receive a sentinel such as zero or minus one. Callers that would rather branch
		// than catch can ask isSupported first, because it makes the same lookup.
		if (entry == null) {
			throw new IllegalArgumentException(id + ": time zone not supported");
		}
		// The stored index is returned as it is. Under the table rule it is also one more than the
		// row's position, so for an ID listed once, passing the result to toTimeZoneID gives that
		// same ID back.
		return entry.index;
	}
	
	/**
	 * <p>
	 * Returns the time zone ID for the specified <code>index</code>.
	 * </p>
	 * @param index the enterprise time zone index
	 * @throws IndexOutOfBoundsException if the specified enterprise index is not supported
	 */
	public static String toTimeZoneID(final int index) {
		// Enterprise indexes start at 1 while the array starts at 0, so the index is shifted down
		// by one. This relies on the table rule that ZONES[n] holds Entry(n + 1, ...). Index 1
		// gives position 0, "Etc/GMT+12", and index 622 gives position 621, "America/Kralendijk".
		final int _index = index - 1;
		// Both bounds are checked before the array read, so a bad index surfaces as the documented
		// exception rather than an ArrayIndexOutOfBoundsException. Index 0 becomes -1 and index
		// 623 becomes 622, which equals ZONES.length, and both are rejected. Integer.MIN_VALUE
		// minus one wraps round to Integer.MAX_VALUE, which still fails the upper bound, so the
		// overflow case is rejected too.
		if (_index >= 0 && _index < ZONES.length) {
			// The ID is returned with the spelling stored in the table. For example, index 35
			// gives "America/Los_Angeles" and index 48 gives "US/Pacific".
			return ZONES[_index].name;
		}
		// Reached for every index outside 1 to ZONES.length. The message carries the caller's
		// original index, not the shifted value, so index 0 is reported as 0 and not as -1.
		throw new IndexOutOfBoundsException(index + ": enterprise index not in bounds");
	}
	
	/**
	 * <p>
	 * Returns a <code>TimeZone</code> for the specified <code>index</code>.
	 * </p>
	 * @param index the enterprise time zone index
	 * @throws IndexOutOfBoundsException if the specified enterprise index is not supported
	 * @see    #toTimeZoneID(int)
	 */
	public static TimeZone toTimeZone(final int index) {
		// toTimeZoneID validates and resolves the index before TimeZone.getTimeZone is called, so
		// a bad index throws instead of yielding a zone. TimeZone.getTimeZone returns a GMT zone
		// for an ID the running Java platform does not recognise. A listed index therefore always
		// produces some zone, and whether that zone matches its ID depends on the platform.
		return TimeZone.getTimeZone(toTimeZoneID(index));
	}
	
	/**
	 * <p>
	 * Returns a <code>TimeZone</code> for the specified time zone ID.
	 * </p>
	 * @param  id the unique identifier of the time zone to get
	 * @return a <code>TimeZone</code> for the specified time zone ID
	 * @throws IllegalArgumentException if this time zone is not supported
	 * @see    #isSupported(String)
	 */
	public static TimeZone toTimeZone(final String id) {
		// The table check comes first because TimeZone.getTimeZone does not fail on an ID it does
		// not know and falls back to GMT instead. Without the check, any string, listed or not,
		// would come back as a zone. Acceptance is decided by this table, not by the Java
		// platform.
		if (isSupported(id)) {
			// Only listed IDs reach this call, so each returned zone was requested by an ID that
			// has a row in ZONES. The row's index is not needed here and is not read.
			return TimeZone.getTimeZone(id);
		} else {
			// Uses the same exception type and message form as toEnterpriseIndex, so callers can
			// treat an unlisted ID the same way in both methods.
			throw new IllegalArgumentException(id + ": time zone not supported");
		}
	}
	
	/**
	 * <p>
	 * Indicates whether the specified time zone ID is supported by the Enterprise Data Model.
	 * </p>
	 * @param  id the unique identifier for a time zone
	 * @return <code>true</code> if the specified time zone is supported
	 */
	public static boolean isSupported(final String id) {
		// Makes the same map lookup as toEnterpriseIndex and toTimeZone(String). An ID gives true
		// here exactly when those methods would return a result rather than throw.
		return ZONES_BY_ID.get(id) != null;
	}
	
	/**
	 * <p>
	 * Returns the time zone IDs supported by Enterprise Data Model.
	 * </p>
	 * @return the supported time zone IDs
	 */
	public static String[] getAvailableTimeZoneIDs() {
		// A new array is built and filled on each call, so a caller may sort, change or keep the
		// result without affecting ZONES or later calls. It has one element per row, 622 in all.
		final int size = ZONES.length;
		final String[] ids = new String[size];
		for (int n=0; n<size; n++) {
			// Copies in array order, so position n holds the ID for enterprise index n + 1: ids[0]
			// is "Etc/GMT+12" for index 1, and ids[621] is "America/Kralendijk" for index 622.
			// Only the names are copied, and the Entry rows stay private, so callers that need an
			// index go back through toEnterpriseIndex.
			ids[n] = ZONES[n].name;
		}
		return ids;
	}
	
	/**
	 * One table row, pairing an enterprise index with its time zone ID. Both fields are final and
	 * set only by the constructor, so a row cannot change after the static initializer builds it.
	 */
	private static class Entry {
		final int index;
		final String name;
		Entry(int index, String name) {
			// The row keeps no TimeZone object, only the ID string, so each toTimeZone call asks
			// TimeZone.getTimeZone again.
			this.index = index;
			this.name = name;
		}
		@Override
		public boolean equals(Object object) {
			if (this == object) {
				return true;
			}
			// Any argument that is not an Entry falls through to false, null included, because
			// instanceof is false for null.
			if (object instanceof Entry) {
				final Entry that = (Entry)object;
				return this.index == that.index;
			}
			return false;
		}
		@Override
		public int hashCode() {
			// Derived from the index alone, which keeps it consistent with equals: rows with the
			// same index always hash alike. Index 1 hashes to 18 and index 622 to 639.
			return this.index + 17;
		}
	}
	
	/**
	 * The table behind both directions of lookup, and its length fixes the valid index range at 1
	 * to 622. The length must equal the number of rows assigned below. A larger array would leave
	 * null slots, and the ZONES_BY_ID initializer would fail when it reads their names. A smaller
	 * one would make an assignment below go out of bounds. Either way, class initialization fails.
	 */
	private static final Entry[] ZONES = new Entry[622];
	static {
		// Each row is stored at position index minus one, and toTimeZoneID depends on this rule.
		// Inserting a row mid-table without renumbering would make lookups by position return the
		// wrong ID. Renumbering would change the index that toEnterpriseIndex returns for IDs
		// already listed. A new ID therefore fits only at the end, with the next index and a
		// larger array.
		ZONES[0] = new Entry(1, "Etc/GMT+12");
		ZONES[1] = new Entry(2, "Etc/GMT+11");
		ZONES[2] = new Entry(3, "MIT");
		ZONES[3] = new Entry(4, "Pacific/Apia");
		ZONES[4] = new Entry(5, "Pacific/Midway");
		ZONES[5] = new Entry(6, "Pacific/Niue");
		ZONES[6] = new Entry(7, "Pacific/Pago_Pago");
		ZONES[7] = new Entry(8, "Pacific/Samoa");
		ZONES[8] = new Entry(9, "US/Samoa");
		ZONES[9] = new Entry(10, "America/Adak");
		ZONES[10] = new Entry(11, "America/Atka");
		ZONES[11] = new Entry(12, "Etc/GMT+10");
		ZONES[12] = new Entry(13, "HST");
		ZONES[13] = new Entry(14, "Pacific/Fakaofo");
		ZONES[14] = new Entry(15, "Pacific/Honolulu");
		ZONES[15] = new Entry(16, "Pacific/Johnston");
		ZONES[16] = new Entry(17, "Pacific/Rarotonga");
		ZONES[17] = new Entry(18, "Pacific/Tahiti");
		ZONES[18] = new Entry(19, "SystemV/HST10");
		ZONES[19] = new Entry(20, "US/Aleutian");
		ZONES[20] = new Entry(21, "US/Hawaii");
		ZONES[21] = new Entry(22, "Pacific/Marquesas");
		ZONES[22] = new Entry(23, "AST");
		ZONES[23] = new Entry(24, "America/Anchorage");
		ZONES[24] = new Entry(25, "America/Juneau");
		ZONES[25] = new Entry(26, "America/Nome");
		ZONES[26] = new Entry(27, "America/Yakutat");
		ZONES[27] = new Entry(28, "Etc/GMT+9");
		ZONES[28] = new Entry(29, "Pacific/Gambier");
		ZONES[29] = new Entry(30, "SystemV/YST9");
		ZONES[30] = new Entry(31, "SystemV/YST9YDT");
		ZONES[31] = new Entry(32, "US/Alaska");
		ZONES[32] = new Entry(33, "America/Dawson");
		ZONES[33] = new Entry(34, "America/Ensenada");
		ZONES[34] = new Entry(35, "America/Los_Angeles");
		ZONES[35] = new Entry(36, "America/Tijuana");
		ZONES[36] = new Entry(37, "America/Vancouver");
		ZONES[37] = new Entry(38, "America/Whitehorse");
		ZONES[38] = new Entry(39, "Canada/Pacific");
		ZONES[39] = new Entry(40, "Canada/Yukon");
		ZONES[40] = new Entry(41, "Etc/GMT+8");
		ZONES[41] = new Entry(42, "Mexico/BajaNorte");
		ZONES[42] = new Entry(43, "PST");
		ZONES[43] = new Entry(44, "PST8PDT");
		ZONES[44] = new Entry(45, "Pacific/Pitcairn");
		ZONES[45] = new Entry(46, "SystemV/PST8");
		ZONES[46] = new Entry(47, "SystemV/PST8PDT");
		// Alternative names get rows of their own. "US/Pacific" is index 48 while
		// "America/Los_Angeles" is index 35, and each converts back to itself through
		// toTimeZoneID, so the two names are never merged into one index.
		ZONES[47] = new Entry(48, "US/Pacific");
		ZONES[48] = new Entry(49, "US/Pacific-New");
		ZONES[49] = new Entry(50, "America/Boise");
		ZONES[50] = new Entry(51, "America/Cambridge_Bay");
		ZONES[51] = new Entry(52, "America/Chihuahua");
		ZONES[52] = new Entry(53, "America/Dawson_Creek");
		ZONES[53] = new Entry(54, "America/Denver");
		ZONES[54] = new Entry(55, "America/Edmonton");
		ZONES[55] = new Entry(56, "America/Hermosillo");
		ZONES[56] = new Entry(57, "America/Inuvik");
		ZONES[57] = new Entry(58, "America/Mazatlan");
		ZONES[58] = new Entry(59, "America/Phoenix");
		ZONES[59] = new Entry(60, "America/Shiprock");
		ZONES[60] = new Entry(61, "America/Yellowknife");
		ZONES[61] = new Entry(62, "Canada/Mountain");
		ZONES[62] = new Entry(63, "Etc/GMT+7");
		ZONES[63] = new Entry(64, "MST");
		ZONES[64] = new Entry(65, "MST7MDT");
		ZONES[65] = new Entry(66, "Mexico/BajaSur");
		ZONES[66] = new Entry(67, "Navajo");
		ZONES[67] = new Entry(68, "PNT");
		ZONES[68] = new Entry(69, "SystemV/MST7");
		ZONES[69] = new Entry(70, "SystemV/MST7MDT");
		ZONES[70] = new Entry(71, "US/Arizona");
		ZONES[71] = new Entry(72, "US/Mountain");
		ZONES[72] = new Entry(73, "America/Belize");
		ZONES[73] = new Entry(74, "America/Cancun");
		ZONES[74] = new Entry(75, "America/Chicago");
		ZONES[75] = new Entry(76, "America/Costa_Rica");
		ZONES[76] = new Entry(77, "America/El_Salvador");
		ZONES[77] = new Entry(78, "America/Guatemala");
		ZONES[78] = new Entry(79, "America/Managua");
		ZONES[79] = new Entry(80, "America/Menominee");
		ZONES[80] = new Entry(81, "America/Merida");
		ZONES[81] = new Entry(82, "America/Mexico_City");
		ZONES[82] = new Entry(83, "America/Monterrey");
		ZONES[83] = new Entry(84, "America/North_Dakota/Center");
		ZONES[84] = new Entry(85, "America/Rainy_River");
		ZONES[85] = new Entry(86, "America/Rankin_Inlet");
		ZONES[86] = new Entry(87, "America/Regina");
		ZONES[87] = new Entry(88, "America/Swift_Current");
		ZONES[88] = new Entry(89, "America/Tegucigalpa");
		ZONES[89] = new Entry(90, "America/Winnipeg");
		ZONES[90] = new Entry(91, "CST");
		ZONES[91] = new Entry(92, "CST6CDT");
		ZONES[92] = new Entry(93, "Canada/Central");
		ZONES[93] = new Entry(94, "Canada/East-Saskatchewan");
		ZONES[94] = new Entry(95, "Canada/Saskatchewan");
		ZONES[95] = new Entry(96, "Chile/EasterIsland");
		ZONES[96] = new Entry(97, "Etc/GMT+6");
		ZONES[97] = new Entry(98, "Mexico/General");
		ZONES[98] = new Entry(99, "Pacific/Easter");
		ZONES[99] = new Entry(100, "Pacific/Galapagos");
		ZONES[100] = new Entry(101, "SystemV/CST6");
		ZONES[101] = new Entry(102, "SystemV/CST6CDT");
		ZONES[102] = new Entry(103, "US/Central");
		ZONES[103] = new Entry(104, "America/Bogota");
		ZONES[104] = new Entry(105, "America/Cayman");
		ZONES[105] = new Entry(106, "America/Detroit");
		ZONES[106] = new Entry(107, "America/Eirunepe");
		ZONES[107] = new Entry(108, "America/Fort_Wayne");
		ZONES[108] = new Entry(109, "America/Grand_Turk");
		ZONES[109] = new Entry(110, "America/Guayaquil");
		ZONES[110] = new Entry(111, "America/Havana");
		ZONES[111] = new Entry(112, "America/Indiana/Indianapolis");
		ZONES[112] = new Entry(113, "America/Indiana/Knox");
		ZONES[113] = new Entry(114, "America/Indiana/Marengo");
		ZONES[114] = new Entry(115, "America/Indiana/Vevay");
		ZONES[115] = new Entry(116, "America/Indianapolis");
		ZONES[116] = new Entry(117, "America/Iqaluit");
		ZONES[117] = new Entry(118, "America/Jamaica");
		ZONES[118] = new Entry(119, "America/Kentucky/Louisville");
		ZONES[119] = new Entry(120, "America/Kentucky/Monticello");
		ZONES[120] = new Entry(121, "America/Knox_IN");
		ZONES[121] = new Entry(122, "America/Lima");
		ZONES[122] = new Entry(123, "America/Louisville");
		ZONES[123] = new Entry(124, "America/Montreal");
		ZONES[124] = new Entry(125, "America/Nassau");
		ZONES[125] = new Entry(126, "America/New_York");
		ZONES[126] = new Entry(127, "America/Nipigon");
		ZONES[127] = new Entry(128, "America/Panama");
		ZONES[128] = new Entry(129, "America/Pangnirtung");
		ZONES[129] = new Entry(130, "America/Port-au-Prince");
		ZONES[130] = new Entry(131, "America/Porto_Acre");
		ZONES[131] = new Entry(132, "America/Rio_Branco");
		ZONES[132] = new Entry(133, "America/Thunder_Bay");
		ZONES[133] = new Entry(134, "Brazil/Acre");
		ZONES[134] = new Entry(135, "Canada/Eastern");
		ZONES[135] = new Entry(136, "Cuba");
		ZONES[136] = new Entry(137, "EST");
		ZONES[137] = new Entry(138, "EST5EDT");
		ZONES[138] = new Entry(139, "Etc/GMT+5");
		ZONES[139] = new Entry(140, "IET");
		ZONES[140] = new Entry(141, "Jamaica");
		ZONES[141] = new Entry(142, "SystemV/EST5");
		ZONES[142] = new Entry(143, "SystemV/EST5EDT");
		ZONES[143] = new Entry(144, "US/East-Indiana");
		ZONES[144] = new Entry(145, "US/Eastern");
		ZONES[145] = new Entry(146, "US/Indiana-Starke");
		ZONES[146] = new Entry(147, "US/Michigan");
		ZONES[147] = new Entry(148, "America/Anguilla");
		ZONES[148] = new Entry(149, "America/Antigua");
		ZONES[149] = new Entry(150, "America/Aruba");
		ZONES[150] = new Entry(151, "America/Asuncion");
		ZONES[151] = new Entry(152, "America/Barbados");
		ZONES[152] = new Entry(153, "America/Boa_Vista");
		ZONES[153] = new Entry(154, "America/Caracas");
		ZONES[154] = new Entry(155, "America/Cuiaba");
		ZONES[155] = new Entry(156, "America/Curacao");
		ZONES[156] = new Entry(157, "America/Dominica");
		ZONES[157] = new Entry(158, "America/Glace_Bay");
		ZONES[158] = new Entry(159, "America/Goose_Bay");
		ZONES[159] = new Entry(160, "America/Grenada");
		ZONES[160] = new Entry(161, "America/Guadeloupe");
		ZONES[161] = new Entry(162, "America/Guyana");
		ZONES[162] = new Entry(163, "America/Halifax");
		ZONES[163] = new Entry(164, "America/La_Paz");
		ZONES[164] = new Entry(165, "America/Manaus");
		ZONES[165] = new Entry(166, "America/Martinique");
		ZONES[166] = new Entry(167, "America/Montserrat");
		ZONES[167] = new Entry(168, "America/Port_of_Spain");
		ZONES[168] = new Entry(169, "America/Porto_Velho");
		ZONES[169] = new Entry(170, "America/Puerto_Rico");
		ZONES[170] = new Entry(171, "America/Santiago");
		ZONES[171] = new Entry(172, "America/Santo_Domingo");
		ZONES[172] = new Entry(173, "America/St_Kitts");
		ZONES[173] = new Entry(174, "America/St_Lucia");
		ZONES[174] = new Entry(175, "America/St_Thomas");
		ZONES[175] = new Entry(176, "America/St_Vincent");
		ZONES[176] = new Entry(177, "America/Thule");
		ZONES[177] = new Entry(178, "America/Tortola");
		ZONES[178] = new Entry(179, "America/Virgin");
		ZONES[179] = new Entry(180, "Antarctica/Palmer");
		ZONES[180] = new Entry(181, "Atlantic/Bermuda");
		ZONES[181] = new Entry(182, "Atlantic/Stanley");
		ZONES[182] = new Entry(183, "Brazil/West");
		ZONES[183] = new Entry(184, "Canada/Atlantic");
		ZONES[184] = new Entry(185, "Chile/Continental");
		ZONES[185] = new Entry(186, "Etc/GMT+4");
		ZONES[186] = new Entry(187, "PRT");
		ZONES[187] = new Entry(188, "SystemV/AST4");
		ZONES[188] = new Entry(189, "SystemV/AST4ADT");
		ZONES[189] = new Entry(190, "America/St_Johns");
		ZONES[190] = new Entry(191, "CNT");
		ZONES[191] = new Entry(192, "Canada/Newfoundland");
		ZONES[192] = new Entry(193, "AGT");
		ZONES[193] = new Entry(194, "America/Araguaina");
		ZONES[194] = new Entry(195, "America/Belem");
		ZONES[195] = new Entry(196, "America/Buenos_Aires");
		ZONES[196] = new Entry(197, "America/Catamarca");
		ZONES[197] = new Entry(198, "America/Cayenne");
		ZONES[198] = new Entry(199, "America/Cordoba");
		ZONES[199] = new Entry(200, "America/Fortaleza");
		ZONES[200] = new Entry(201, "America/Godthab");
		ZONES[201] = new Entry(202, "America/Jujuy");
		ZONES[202] = new Entry(203, "America/Maceio");
		ZONES[203] = new Entry(204, "America/Mendoza");
		ZONES[204] = new Entry(205, "America/Miquelon");
		ZONES[205] = new Entry(206, "America/Montevideo");
		ZONES[206] = new Entry(207, "America/Paramaribo");
		ZONES[207] = new Entry(208, "America/Recife");
		ZONES[208] = new Entry(209, "America/Rosario");
		ZONES[209] = new Entry(210, "America/Sao_Paulo");
		ZONES[210] = new Entry(211, "BET");
		ZONES[211] = new Entry(212, "Brazil/East");
		ZONES[212] = new Entry(213, "Etc/GMT+3");
		ZONES[213] = new Entry(214, "America/Noronha");
		ZONES[214] = new Entry(215, "Atlantic/South_Georgia");
		ZONES[215] = new Entry(216, "Brazil/DeNoronha");
		ZONES[216] = new Entry(217, "Etc/GMT+2");
		ZONES[217] = new Entry(218, "America/Scoresbysund");
		ZONES[218] = new Entry(219, "Atlantic/Azores");
		ZONES[219] = new Entry(220, "Atlantic/Cape_Verde");
		ZONES[220] = new Entry(221, "Etc/GMT+1");
		ZONES[221] = new Entry(222, "Africa/Abidjan");
		ZONES[222] = new Entry(223, "Africa/Accra");
		ZONES[223] = new Entry(224, "Africa/Bamako");
		ZONES[224] = new Entry(225, "Africa/Banjul");
		ZONES[225] = new Entry(226, "Africa/Bissau");
		ZONES[226] = new Entry(227, "Africa/Casablanca");
		ZONES[227] = new Entry(228, "Africa/Conakry");
		ZONES[228] = new Entry(229, "Africa/Dakar");
		ZONES[229] = new Entry(230, "Africa/El_Aaiun");
		ZONES[230] = new Entry(231, "Africa/Freetown");
		ZONES[231] = new Entry(232, "Africa/Lome");
		ZONES[232] = new Entry(233, "Africa/Monrovia");
		ZONES[233] = new Entry(234, "Africa/Nouakchott");
		ZONES[234] = new Entry(235, "Africa/Ouagadougou");
		ZONES[235] = new Entry(236, "Africa/Sao_Tome");
		ZONES[236] = new Entry(237, "Africa/Timbuktu");
		ZONES[237] = new Entry(238, "America/Danmarkshavn");
		ZONES[238] = new Entry(239, "Atlantic/Canary");
		ZONES[239] = new Entry(240, "Atlantic/Faeroe");
		ZONES[240] = new Entry(241, "Atlantic/Madeira");
		ZONES[241] = new Entry(242, "Atlantic/Reykjavik");
		ZONES[242] = new Entry(243, "Atlantic/St_Helena");
		ZONES[243] = new Entry(244, "Eire");
		ZONES[244] = new Entry(245, "Etc/GMT");
		// Similar spellings are separate keys with separate indexes. "Etc/GMT+0" here is index
		// 246, "Etc/GMT-0" is 247, and "GMT+0" further down is index 576. Each is supported only
		// because it has its own row.
		ZONES[245] = new Entry(246, "Etc/GMT+0");
		ZONES[246] = new Entry(247, "Etc/GMT-0");
		ZONES[247] = new Entry(248, "Etc/GMT0");
		ZONES[248] = new Entry(249, "Etc/Greenwich");
		ZONES[249] = new Entry(250, "Etc/UCT");
		ZONES[250] = new Entry(251, "Etc/UTC");
		ZONES[251] = new Entry(252, "Etc/Universal");
		ZONES[252] = new Entry(253, "Etc/Zulu");
		ZONES[253] = new Entry(254, "Europe/Belfast");
		ZONES[254] = new Entry(255, "Europe/Dublin");
		ZONES[255] = new Entry(256, "Europe/Lisbon");
		ZONES[256] = new Entry(257, "Europe/London");
		ZONES[257] = new Entry(258, "GB");
		ZONES[258] = new Entry(259, "GB-Eire");
		ZONES[259] = new Entry(260, "GMT");
		ZONES[260] = new Entry(261, "GMT0");
		ZONES[261] = new Entry(262, "Greenwich");
		ZONES[262] = new Entry(263, "Iceland");
		ZONES[263] = new Entry(264, "Portugal");
		ZONES[264] = new Entry(265, "UCT");
		ZONES[265] = new Entry(266, "UTC");
		ZONES[266] = new Entry(267, "Universal");
		ZONES[267] = new Entry(268, "WET");
		ZONES[268] = new Entry(269, "Zulu");
		ZONES[269] = new Entry(270, "Africa/Algiers");
		ZONES[270] = new Entry(271, "Africa/Bangui");
		ZONES[271] = new Entry(272, "Africa/Brazzaville");
		ZONES[272] = new Entry(273, "Africa/Ceuta");
		ZONES[273] = new Entry(274, "Africa/Douala");
		ZONES[274] = new Entry(275, "Africa/Kinshasa");
		ZONES[275] = new Entry(276, "Africa/Lagos");
		ZONES[276] = new Entry(277, "Africa/Libreville");
		ZONES[277] = new Entry(278, "Africa/Luanda");
		ZONES[278] = new Entry(279, "Africa/Malabo");
		ZONES[279] = new Entry(280, "Africa/Ndjamena");
		ZONES[280] = new Entry(281, "Africa/Niamey");
		ZONES[281] = new Entry(282, "Africa/Porto-Novo");
		ZONES[282] = new Entry(283, "Africa/Tunis");
		ZONES[283] = new Entry(284, "Africa/Windhoek");
		ZONES[284] = new Entry(285, "Arctic/Longyearbyen");
		ZONES[285] = new Entry(286, "Atlantic/Jan_Mayen");
		ZONES[286] = new Entry(287, "CET");
		ZONES[287] = new Entry(288, "ECT");
		ZONES[288] = new Entry(289, "Etc/GMT-1");
		ZONES[289] = new Entry(290, "Europe/Amsterdam");
		ZONES[290] = new Entry(291, "Europe/Andorra");
		ZONES[291] = new Entry(292, "Europe/Belgrade");
		ZONES[292] = new Entry(293, "Europe/Berlin");
		ZONES[293] = new Entry(294, "Europe/Bratislava");
		ZONES[294] = new Entry(295, "Europe/Brussels");
		ZONES[295] = new Entry(296, "Europe/Budapest");
		ZONES[296] = new Entry(297, "Europe/Copenhagen");
		ZONES[297] = new Entry(298, "Europe/Gibraltar");
		ZONES[298] = new Entry(299, "Europe/Ljubljana");
		ZONES[299] = new Entry(300, "Europe/Luxembourg");
		ZONES[300] = new Entry(301, "Europe/Madrid");
		ZONES[301] = new Entry(302, "Europe/Malta");
		ZONES[302] = new Entry(303, "Europe/Monaco");
		ZONES[303] = new Entry(304, "Europe/Oslo");
		ZONES[304] = new Entry(305, "Europe/Paris");
		ZONES[305] = new Entry(306, "Europe/Prague");
		ZONES[306] = new Entry(307, "Europe/Rome");
		ZONES[307] = new Entry(308, "Europe/San_Marino");
		ZONES[308] = new Entry(309, "Europe/Sarajevo");
		ZONES[309] = new Entry(310, "Europe/Skopje");
		ZONES[310] = new Entry(311, "Europe/Stockholm");
		ZONES[311] = new Entry(312, "Europe/Tirane");
		ZONES[312] = new Entry(313, "Europe/Vaduz");
		ZONES[313] = new Entry(314, "Europe/Vatican");
		ZONES[314] = new Entry(315, "Europe/Vienna");
		ZONES[315] = new Entry(316, "Europe/Warsaw");
		ZONES[316] = new Entry(317, "Europe/Zagreb");
		ZONES[317] = new Entry(318, "Europe/Zurich");
		ZONES[318] = new Entry(319, "MET");
		ZONES[319] = new Entry(320, "Poland");
		ZONES[320] = new Entry(321, "ART");
		ZONES[321] = new Entry(322, "Africa/Blantyre");
		ZONES[322] = new Entry(323, "Africa/Bujumbura");
		ZONES[323] = new Entry(324, "Africa/Cairo");
		ZONES[324] = new Entry(325, "Africa/Gaborone");
		ZONES[325] = new Entry(326, "Africa/Harare");
		ZONES[326] = new Entry(327, "Africa/Johannesburg");
		ZONES[327] = new Entry(328, "Africa/Kigali");
		ZONES[328] = new Entry(329, "Africa/Lubumbashi");
		ZONES[329] = new Entry(330, "Africa/Lusaka");
		ZONES[330] = new Entry(331, "Africa/Maputo");
		ZONES[331] = new Entry(332, "Africa/Maseru");
		ZONES[332] = new Entry(333, "Africa/Mbabane");
		ZONES[333] = new Entry(334, "Africa/Tripoli");
		ZONES[334] = new Entry(335, "Asia/Amman");
		ZONES[335] = new Entry(336, "Asia/Beirut");
		ZONES[336] = new Entry(337, "Asia/Damascus");
		ZONES[337] = new Entry(338, "Asia/Gaza");
		ZONES[338] = new Entry(339, "Asia/Istanbul");
		ZONES[339] = new Entry(340, "Asia/Jerusalem");
		ZONES[340] = new Entry(341, "Asia/Nicosia");
		ZONES[341] = new Entry(342, "Asia/Tel_Aviv");
		ZONES[342] = new Entry(343, "CAT");
		ZONES[343] = new Entry(344, "EET");
		ZONES[344] = new Entry(345, "Egypt");
		ZONES[345] = new Entry(346, "Etc/GMT-2");
		ZONES[346] = new Entry(347, "Europe/Athens");
		ZONES[347] = new Entry(348, "Europe/Bucharest");
		ZONES[348] = new Entry(349, "Europe/Chisinau");
		ZONES[349] = new Entry(350, "Europe/Helsinki");
		ZONES[350] = new Entry(351, "Europe/Istanbul");
		ZONES[351] = new Entry(352, "Europe/Kaliningrad");
		ZONES[352] = new Entry(353, "Europe/Kiev");
		ZONES[353] = new Entry(354, "Europe/Minsk");
		ZONES[354] = new Entry(355, "Europe/Nicosia");
		ZONES[355] = new Entry(356, "Europe/Riga");
		ZONES[356] = new Entry(357, "Europe/Simferopol");
		ZONES[357] = new Entry(358, "Europe/Sofia");
		ZONES[358] = new Entry(359, "Europe/Tallinn");
		ZONES[359] = new Entry(360, "Europe/Tiraspol");
		ZONES[360] = new Entry(361, "Europe/Uzhgorod");
		ZONES[361] = new Entry(362, "Europe/Vilnius");
		ZONES[362] = new Entry(363, "Europe/Zaporozhye");
		ZONES[363] = new Entry(364, "Israel");
		ZONES[364] = new Entry(365, "Libya");
		ZONES[365] = new Entry(366, "Turkey");
		ZONES[366] = new Entry(367, "Africa/Addis_Ababa");
		ZONES[367] = new Entry(368, "Africa/Asmera");
		ZONES[368] = new Entry(369, "Africa/Dar_es_Salaam");
		ZONES[369] = new Entry(370, "Africa/Djibouti");
		ZONES[370] = new Entry(371, "Africa/Kampala");
		ZONES[371] = new Entry(372, "Africa/Khartoum");
		ZONES[372] = new Entry(373, "Africa/Mogadishu");
		ZONES[373] = new Entry(374, "Africa/Nairobi");
		ZONES[374] = new Entry(375, "Antarctica/Syowa");
		ZONES[375] = new Entry(376, "Asia/Aden");
		ZONES[376] = new Entry(377, "Asia/Baghdad");
		ZONES[377] = new Entry(378, "Asia/Bahrain");
		ZONES[378] = new Entry(379, "Asia/Kuwait");
		ZONES[379] = new Entry(380, "Asia/Qatar");
		ZONES[380] = new Entry(381, "Asia/Riyadh");
		ZONES[381] = new Entry(382, "EAT");
		ZONES[382] = new Entry(383, "Etc/GMT-3");
		ZONES[383] = new Entry(384, "Europe/Moscow");
		ZONES[384] = new Entry(385, "Indian/Antananarivo");
		ZONES[385] = new Entry(386, "Indian/Comoro");
		ZONES[386] = new Entry(387, "Indian/Mayotte");
		ZONES[387] = new Entry(388, "W-SU");
		ZONES[388] = new Entry(389, "Asia/Riyadh87");
		ZONES[389] = new Entry(390, "Asia/Riyadh88");
		ZONES[390] = new Entry(391, "Asia/Riyadh89");
		ZONES[391] = new Entry(392, "Mideast/Riyadh87");
		ZONES[392] = new Entry(393, "Mideast/Riyadh88");
		ZONES[393] = new Entry(394, "Mideast/Riyadh89");
		ZONES[394] = new Entry(395, "Asia/Tehran");
		ZONES[395] = new Entry(396, "Iran");
		ZONES[396] = new Entry(397, "Asia/Aqtau");
		ZONES[397] = new Entry(398, "Asia/Baku");
		ZONES[398] = new Entry(399, "Asia/Dubai");
		ZONES[399] = new Entry(400, "Asia/Muscat");
		ZONES[400] = new Entry(401, "Asia/Oral");
		ZONES[401] = new Entry(402, "Asia/Tbilisi");
		ZONES[402] = new Entry(403, "Asia/Yerevan");
		ZONES[403] = new Entry(404, "Etc/GMT-4");
		ZONES[404] = new Entry(405, "Europe/Samara");
		ZONES[405] = new Entry(406, "Indian/Mahe");
		ZONES[406] = new Entry(407, "Indian/Mauritius");
		ZONES[407] = new Entry(408, "Indian/Reunion");
		ZONES[408] = new Entry(409, "NET");
		ZONES[409] = new Entry(410, "Asia/Kabul");
		ZONES[410] = new Entry(411, "Asia/Aqtobe");
		ZONES[411] = new Entry(412, "Asia/Ashgabat");
		ZONES[412] = new Entry(413, "Asia/Ashkhabad");
		ZONES[413] = new Entry(414, "Asia/Bishkek");
		ZONES[414] = new Entry(415, "Asia/Dushanbe");
		ZONES[415] = new Entry(416, "Asia/Karachi");
		ZONES[416] = new Entry(417, "Asia/Samarkand");
		ZONES[417] = new Entry(418, "Asia/Tashkent");
		ZONES[418] = new Entry(419, "Asia/Yekaterinburg");
		ZONES[419] = new Entry(420, "Etc/GMT-5");
		ZONES[420] = new Entry(421, "Indian/Kerguelen");
		ZONES[421] = new Entry(422, "Indian/Maldives");
		ZONES[422] = new Entry(423, "PLT");
		ZONES[423] = new Entry(424, "Asia/Calcutta");
		ZONES[424] = new Entry(425, "IST");
		ZONES[425] = new Entry(426, "Asia/Katmandu");
		ZONES[426] = new Entry(427, "Antarctica/Mawson");
		ZONES[427] = new Entry(428, "Antarctica/Vostok");
		ZONES[428] = new Entry(429, "Asia/Almaty");
		ZONES[429] = new Entry(430, "Asia/Colombo");
		ZONES[430] = new Entry(431, "Asia/Dacca");
		ZONES[431] = new Entry(432, "Asia/Dhaka");
		ZONES[432] = new Entry(433, "Asia/Novosibirsk");
		ZONES[433] = new Entry(434, "Asia/Omsk");
		ZONES[434] = new Entry(435, "Asia/Qyzylorda");
		ZONES[435] = new Entry(436, "Asia/Thimbu");
		ZONES[436] = new Entry(437, "Asia/Thimphu");
		ZONES[437] = new Entry(438, "BST");
		ZONES[438] = new Entry(439, "Etc/GMT-6");
		ZONES[439] = new Entry(440, "Indian/Chagos");
		ZONES[440] = new Entry(441, "Asia/Rangoon");
		ZONES[441] = new Entry(442, "Indian/Cocos");
		ZONES[442] = new Entry(443, "Antarctica/Davis");
		ZONES[443] = new Entry(444, "Asia/Bangkok");
		ZONES[444] = new Entry(445, "Asia/Hovd");
		ZONES[445] = new Entry(446, "Asia/Jakarta");
		ZONES[446] = new Entry(447, "Asia/Krasnoyarsk");
		ZONES[447] = new Entry(448, "Asia/Phnom_Penh");
		ZONES[448] = new Entry(449, "Asia/Pontianak");
		ZONES[449] = new Entry(450, "Asia/Saigon");
		ZONES[450] = new Entry(451, "Asia/Vientiane");
		ZONES[451] = new Entry(452, "Etc/GMT-7");
		ZONES[452] = new Entry(453, "Indian/Christmas");
		ZONES[453] = new Entry(454, "VST");
		ZONES[454] = new Entry(455, "Antarctica/Casey");
		ZONES[455] = new Entry(456, "Asia/Brunei");
		ZONES[456] = new Entry(457, "Asia/Chongqing");
		ZONES[457] = new Entry(458, "Asia/Chungking");
		ZONES[458] = new Entry(459, "Asia/Harbin");
		ZONES[459] = new Entry(460, "Asia/Hong_Kong");
		ZONES[460] = new Entry(461, "Asia/Irkutsk");
		ZONES[461] = new Entry(462, "Asia/Kashgar");
		ZONES[462] = new Entry(463, "Asia/Kuala_Lumpur");
		ZONES[463] = new Entry(464, "Asia/Kuching");
		ZONES[464] = new Entry(465, "Asia/Macao");
		ZONES[465] = new Entry(466, "Asia/Macau");
		ZONES[466] = new Entry(467, "Asia/Makassar");
		ZONES[467] = new Entry(468, "Asia/Manila");
		ZONES[468] = new Entry(469, "Asia/Shanghai");
		ZONES[469] = new Entry(470, "Asia/Singapore");
		ZONES[470] = new Entry(471, "Asia/Taipei");
		ZONES[471] = new Entry(472, "Asia/Ujung_Pandang");
		ZONES[472] = new Entry(473, "Asia/Ulaanbaatar");
		ZONES[473] = new Entry(474, "Asia/Ulan_Bator");
		ZONES[474] = new Entry(475, "Asia/Urumqi");
		ZONES[475] = new Entry(476, "Australia/Perth");
		ZONES[476] = new Entry(477, "Australia/West");
		ZONES[477] = new Entry(478, "CTT");
		ZONES[478] = new Entry(479, "Etc/GMT-8");
		ZONES[479] = new Entry(480, "Hongkong");
		ZONES[480] = new Entry(481, "PRC");
		ZONES[481] = new Entry(482, "Singapore");
		ZONES[482] = new Entry(483, "Asia/Choibalsan");
		ZONES[483] = new Entry(484, "Asia/Dili");
		ZONES[484] = new Entry(485, "Asia/Jayapura");
		ZONES[485] = new Entry(486, "Asia/Pyongyang");
		ZONES[486] = new Entry(487, "Asia/Seoul");
		ZONES[487] = new Entry(488, "Asia/Tokyo");
		ZONES[488] = new Entry(489, "Asia/Yakutsk");
		ZONES[489] = new Entry(490, "Etc/GMT-9");
		ZONES[490] = new Entry(491, "JST");
		ZONES[491] = new Entry(492, "Japan");
		ZONES[492] = new Entry(493, "Pacific/Palau");
		ZONES[493] = new Entry(494, "ROK");
		ZONES[494] = new Entry(495, "ACT");
		ZONES[495] = new Entry(496, "Australia/Adelaide");
		ZONES[496] = new Entry(497, "Australia/Broken_Hill");
		ZONES[497] = new Entry(498, "Australia/Darwin");
		ZONES[498] = new Entry(499, "Australia/North");
		ZONES[499] = new Entry(500, "Australia/South");
		ZONES[500] = new Entry(501, "Australia/Yancowinna");
		ZONES[501] = new Entry(502, "AET");
		ZONES[502] = new Entry(503, "Antarctica/DumontDUrville");
		ZONES[503] = new Entry(504, "Asia/Sakhalin");
		ZONES[504] = new Entry(505, "Asia/Vladivostok");
		ZONES[505] = new Entry(506, "Australia/ACT");
		ZONES[506] = new Entry(507, "Australia/Brisbane");
		ZONES[507] = new Entry(508, "Australia/Canberra");
		ZONES[508] = new Entry(509, "Australia/Hobart");
		ZONES[509] = new Entry(510, "Australia/Lindeman");
		ZONES[510] = new Entry(511, "Australia/Melbourne");
		ZONES[511] = new Entry(512, "Australia/NSW");
		ZONES[512] = new Entry(513, "Australia/Queensland");
		ZONES[513] = new Entry(514, "Australia/Sydney");
		ZONES[514] = new Entry(515, "Australia/Tasmania");
		ZONES[515] = new Entry(516, "Australia/Victoria");
		ZONES[516] = new Entry(517, "Etc/GMT-10");
		ZONES[517] = new Entry(518, "Pacific/Guam");
		ZONES[518] = new Entry(519, "Pacific/Port_Moresby");
		ZONES[519] = new Entry(520, "Pacific/Saipan");
		ZONES[520] = new Entry(521, "Pacific/Truk");
		ZONES[521] = new Entry(522, "Pacific/Yap");
		ZONES[522] = new Entry(523, "Australia/LHI");
		ZONES[523] = new Entry(524, "Australia/Lord_Howe");
		ZONES[524] = new Entry(525, "Asia/Magadan");
		ZONES[525] = new Entry(526, "Etc/GMT-11");
		ZONES[526] = new Entry(527, "Pacific/Efate");
		ZONES[527] = new Entry(528, "Pacific/Guadalcanal");
		ZONES[528] = new Entry(529, "Pacific/Kosrae");
		ZONES[529] = new Entry(530, "Pacific/Noumea");
		ZONES[530] = new Entry(531, "Pacific/Ponape");
		ZONES[531] = new Entry(532, "SST");
		ZONES[532] = new Entry(533, "Pacific/Norfolk");
		ZONES[533] = new Entry(534, "Antarctica/McMurdo");
		ZONES[534] = new Entry(535, "Antarctica/South_Pole");
		ZONES[535] = new Entry(536, "Asia/Anadyr");
		ZONES[536] = new Entry(537, "Asia/Kamchatka");
		ZONES[537] = new Entry(538, "Etc/GMT-12");
		ZONES[538] = new Entry(539, "Kwajalein");
		ZONES[539] = new Entry(540, "NST");
		ZONES[540] = new Entry(541, "NZ");
		ZONES[541] = new Entry(542, "Pacific/Auckland");
		ZONES[542] = new Entry(543, "Pacific/Fiji");
		ZONES[543] = new Entry(544, "Pacific/Funafuti");
		ZONES[544] = new Entry(545, "Pacific/Kwajalein");
		ZONES[545] = new Entry(546, "Pacific/Majuro");
		ZONES[546] = new Entry(547, "Pacific/Nauru");
		ZONES[547] = new Entry(548, "Pacific/Tarawa");
		ZONES[548] = new Entry(549, "Pacific/Wake");
		ZONES[549] = new Entry(550, "Pacific/Wallis");
		ZONES[550] = new Entry(551, "NZ-CHAT");
		ZONES[551] = new Entry(552, "Pacific/Chatham");
		ZONES[552] = new Entry(553, "Etc/GMT-13");
		ZONES[553] = new Entry(554, "Pacific/Enderbury");
		ZONES[554] = new Entry(555, "Pacific/Tongatapu");
		ZONES[555] = new Entry(556, "Etc/GMT-14");
		ZONES[556] = new Entry(557, "Pacific/Kiritimati");
		// From this row on, entries no longer continue the run from "Etc/GMT+12" to "Etc/GMT-14"
		// above. They simply take the next index, starting at 558, instead of being slotted into
		// that run, and so every earlier row keeps its position and its index.
		ZONES[557] = new Entry(558, "Antarctica/Rothera");
		ZONES[558] = new Entry(559, "Australia/Currie");
		ZONES[559] = new Entry(560, "America/Toronto");
		ZONES[560] = new Entry(561, "America/Coral_Harbour");
		ZONES[561] = new Entry(562, "America/Argentina/Buenos_Aires");
		ZONES[562] = new Entry(563, "America/Argentina/Cordoba");
		ZONES[563] = new Entry(564, "America/Argentina/Tucuman");
		ZONES[564] = new Entry(565, "America/Argentina/La_Rioja");
		ZONES[565] = new Entry(566, "America/Argentina/San_Juan");
		ZONES[566] = new Entry(567, "America/Argentina/Jujuy");
		ZONES[567] = new Entry(568, "America/Argentina/Catamarca");
		ZONES[568] = new Entry(569, "America/Argentina/Mendoza");
		ZONES[569] = new Entry(570, "America/Argentina/Rio_Gallegos");
		ZONES[570] = new Entry(571, "America/Argentina/Ushuaia");
		ZONES[571] = new Entry(572, "America/Bahia");
		ZONES[572] = new Entry(573, "America/Campo_Grande");
		ZONES[573] = new Entry(574, "Europe/Mariehamn");
		ZONES[574] = new Entry(575, "America/Argentina/ComodRivadavia");
		ZONES[575] = new Entry(576, "GMT+0");
		ZONES[576] = new Entry(577, "GMT-0");
		ZONES[577] = new Entry(578, "ROC");
		ZONES[578] = new Entry(579, "America/Indiana/Vincennes");
		ZONES[579] = new Entry(580, "America/Indiana/Petersburg");
		ZONES[580] = new Entry(581, "America/Moncton");
		ZONES[581] = new Entry(582, "Australia/Eucla");
		ZONES[582] = new Entry(583, "Europe/Volgograd");
		ZONES[583] = new Entry(584, "America/North_Dakota/New_Salem");
		ZONES[584] = new Entry(585, "America/Blanc-Sablon");
		ZONES[585] = new Entry(586, "America/Atikokan");
		ZONES[586] = new Entry(587, "Atlantic/Faroe");
		ZONES[587] = new Entry(588, "Africa/Asmara");
		ZONES[588] = new Entry(589, "Europe/Jersey");
		ZONES[589] = new Entry(590, "Europe/Guernsey");
		ZONES[590] = new Entry(591, "Europe/Isle_of_Man");
		ZONES[591] = new Entry(592, "Europe/Podgorica");
		ZONES[592] = new Entry(593, "America/Indiana/Winamac");
		ZONES[593] = new Entry(594, "America/Resolute");
		ZONES[594] = new Entry(595, "America/Indiana/Tell_City");
		ZONES[595] = new Entry(596, "Asia/Kolkata");
		ZONES[596] = new Entry(597, "Asia/Kathmandu");
		ZONES[597] = new Entry(598, "Asia/Ho_Chi_Minh");
		ZONES[598] = new Entry(599, "America/Argentina/Salta");
		ZONES[599] = new Entry(600, "America/Argentina/San_Luis");
		ZONES[600] = new Entry(601, "America/Santarem");
		ZONES[601] = new Entry(602, "America/St_Barthelemy");
		ZONES[602] = new Entry(603, "America/Marigot");
		ZONES[603] = new Entry(604, "Asia/Novokuznetsk");
		ZONES[604] = new Entry(605, "America/Matamoros");
		ZONES[605] = new Entry(606, "America/Ojinaga");
		ZONES[606] = new Entry(607, "America/Santa_Isabel");
		ZONES[607] = new Entry(608, "Africa/Juba");
		ZONES[608] = new Entry(609, "Antarctica/Macquarie");
		ZONES[609] = new Entry(610, "Asia/Hebron");
		ZONES[610] = new Entry(611, "Pacific/Chuuk");
		ZONES[611] = new Entry(612, "Pacific/Pohnpei");
		ZONES[612] = new Entry(613, "Asia/Khandyga");
		ZONES[613] = new Entry(614, "Asia/Ust-Nera");
		ZONES[614] = new Entry(615, "America/North_Dakota/Beulah");
		ZONES[615] = new Entry(616, "America/Sitka");
		ZONES[616] = new Entry(617, "America/Metlakatla");
		ZONES[617] = new Entry(618, "America/Creston");
		ZONES[618] = new Entry(619, "America/Bahia_Banderas");
		ZONES[619] = new Entry(620, "Europe/Busingen");
		ZONES[620] = new Entry(621, "America/Lower_Princes");
		// The last row, with index 622. This equals ZONES.length and is the highest index
		// toTimeZoneID accepts.
		ZONES[621] = new Entry(622, "America/Kralendijk");
	}
	
	/**
	 * Raw Map from an ID string to its Entry row, filled only by the static block below and never
	 * changed afterwards by this class. Because the map is raw, reads need the Entry cast used in
	 * toEnterpriseIndex.
	 */
	private static final Map ZONES_BY_ID;
	static {
		// This block must stay after the block that fills ZONES, because static initializers run
		// in source order. Moved ahead of it, the loop would meet only null slots and fail class
		// initialization. The map is created with the table length, which is the number of rows
		// about to be put into it.
		final int size = ZONES.length;
		ZONES_BY_ID = new ArrayMap(size);
		for (int n=0; n<size; n++) {
			// Registers each row under its ID. Under the Map contract a repeated ID would keep
			// only the later row, so toEnterpriseIndex would return the later index while
			// toTimeZoneID could still reach both rows.
			ZONES_BY_ID.put(ZONES[n].name, ZONES[n]);
		}
	}
	
	/**
	 * Private and empty, so the class cannot be instantiated; all of its behaviour is in static
	 * members and the shared static table.
	 */
	private EnterpriseTimeZones() {
	}
	
}
