/*
 * Maps file-name suffixes, each written with a leading dot such as ".pdf", to MIME type strings
 * through one static table that is filled once during class initialisation and afterwards only
 * read. getMimeTypeBySuffix answers the forward question with a hash lookup and returns an empty
 * string on a miss. getSuffixByMimeType answers the reverse question by scanning every entry,
 * gathering the keys whose value matches, and returning the first gathered key, or the literal
 * "unknow" when nothing matches. Both directions compare text exactly, so case, the leading dot
 * and any extra parameters must agree with the table. Many suffixes share one MIME type, so a
 * forward lookup followed by a reverse lookup can return a different suffix from the one started
 * with.
 */
package com.ralrovik.ums.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static members and no instance state, so callers use the two methods directly and
 * need no set-up call first. Class initialisation runs the static block before either method body
 * can execute, which is what makes the table fully populated on the first lookup. The two methods
 * return different sentinels on a miss ("" and "unknow"), so a caller that uses both must test
 * each result against its own sentinel.
 */
public class MimeTypeUtil
{

	/**
	 * Keys are suffixes and values are MIME types: getMimeTypeBySuffix passes its argument to
	 * containsKey and get, and getSuffixByMimeType compares its argument against getValue. The
	 * final modifier fixes only the reference; entries are added in the static block below, and no
	 * code here removes or changes them later. HashMap gives the forward lookup constant expected
	 * time but keeps no insertion order, which decides which suffix the reverse scan reports when
	 * several share a type.
	 */
	private final static Map<String, String> mimeToSuffixMap = new HashMap<String, String>();
	/**
	 * Runs once, when the class is initialised, adding one entry per put call. The textual order
	 * of the calls has no effect on lookups, because HashMap places entries by hash. A second put
	 * with a key already present would replace the earlier MIME type without any warning, so a new
	 * suffix should be searched for in this block before it is added. Keys are written in lower
	 * case with a leading dot, so inputs such as ".PDF" or "pdf" miss.
	 */
	static
	{
		// Keys may begin with a digit or run longer than three characters; each key is an opaque
		// string to the map, so ".123" needs nothing beyond the leading dot. Every value put in
		// this block is a non-null string literal, which is why the reverse scan can call equals
		// on each value without a null check.
		mimeToSuffixMap.put(".123", "application/vnd.lotus-1-2-3");
		mimeToSuffixMap.put(".3dml", "text/vnd.in3d.3dml");
		mimeToSuffixMap.put(".3g2", "video/3gpp2");
		// ".3gp" and ".3gpp" share one value, so getSuffixByMimeType("video/3gpp") gathers both
		// keys and returns whichever one the HashMap iterator reaches first; that choice depends
		// on hashing and table capacity, not on the order of these two lines.
		mimeToSuffixMap.put(".3gp", "video/3gpp");
		mimeToSuffixMap.put(".3gpp", "video/3gpp");
		// ".a" joins a large group mapped to "application/octet-stream", along with keys such as
		// ".bin", ".dmg", ".iso", ".o" and ".so". A reverse lookup of that generic type returns
		// one member of the group, chosen by iteration order, so it cannot recover which binary
		// suffix a file originally had.
		mimeToSuffixMap.put(".a", "application/octet-stream");
		mimeToSuffixMap.put(".aab", "application/x-authorware-bin");
		mimeToSuffixMap.put(".aac", "audio/x-aac");
		mimeToSuffixMap.put(".aam", "application/x-authorware-map");
		mimeToSuffixMap.put(".aas", "application/x-authorware-seg");
		mimeToSuffixMap.put(".abw", "application/x-abiword");
		mimeToSuffixMap.put(".acc", "application/vnd.americandynamics.acc");
		mimeToSuffixMap.put(".ace", "application/x-ace-compressed");
		mimeToSuffixMap.put(".acu", "application/vnd.acucobol");
		mimeToSuffixMap.put(".acutc", "application/vnd.acucorp");
		mimeToSuffixMap.put(".adp", "audio/adpcm");
		mimeToSuffixMap.put(".aep", "application/vnd.audiograph");
		mimeToSuffixMap.put(".afm", "application/x-font-type1");
		mimeToSuffixMap.put(".afp", "application/vnd.ibm.modcap");
		// ".ai", ".eps" and ".ps" all give "application/postscript". Tracing
		// getSuffixByMimeType("application/postscript"): the loop adds all three keys to the list
		// in iteration order and returns the one at index 0, which may be ".ai" even when the
		// caller began from ".ps".
		mimeToSuffixMap.put(".ai", "application/postscript");
		// The three AIFF spellings ".aif", ".aifc" and ".aiff" share "audio/x-aiff"; each forward
		// lookup succeeds separately, while the reverse lookup reports only one of them.
		mimeToSuffixMap.put(".aif", "audio/x-aiff");
		mimeToSuffixMap.put(".aifc", "audio/x-aiff");
		mimeToSuffixMap.put(".aiff", "audio/x-aiff");
		mimeToSuffixMap.put(".air", "application/vnd.adobe.air-application-installer-package+zip");
		mimeToSuffixMap.put(".ami", "application/vnd.amiga.ami");
		mimeToSuffixMap.put(".amr", "audio/amr");
		mimeToSuffixMap.put(".apk", "application/vnd.android.package-archive");
		mimeToSuffixMap.put(".application", "application/x-ms-application");
		mimeToSuffixMap.put(".apr", "application/vnd.lotus-approach");
		mimeToSuffixMap.put(".asc", "application/pgp-signature");
		mimeToSuffixMap.put(".asf", "video/x-ms-asf");
		mimeToSuffixMap.put(".asm", "text/x-asm");
		mimeToSuffixMap.put(".aso", "application/vnd.accpac.simply.aso");
		mimeToSuffixMap.put(".asx", "video/x-ms-asf");
		mimeToSuffixMap.put(".atc", "application/vnd.acucorp");
		mimeToSuffixMap.put(".atom", "application/atom+xml");
		mimeToSuffixMap.put(".atomcat", "application/atomcat+xml");
		mimeToSuffixMap.put(".atomsvc", "application/atomsvc+xml");
		mimeToSuffixMap.put(".atx", "application/vnd.antix.game-component");
		mimeToSuffixMap.put(".au", "audio/basic");
		mimeToSuffixMap.put(".avi", "video/x-msvideo");
		mimeToSuffixMap.put(".aw", "application/applixware");
		mimeToSuffixMap.put(".azf", "application/vnd.airzip.filesecure.azf");
		mimeToSuffixMap.put(".azs", "application/vnd.airzip.filesecure.azs");
		mimeToSuffixMap.put(".azw", "application/vnd.amazon.ebook");
		// ".bat", ".com", ".dll", ".exe" and ".msi" share "application/x-msdownload", so the
		// reverse lookup for that type can return any of these five suffixes, and a caller naming
		// a downloaded file from it may get ".bat" for an executable.
		mimeToSuffixMap.put(".bat", "application/x-msdownload");
		mimeToSuffixMap.put(".bcpio", "application/x-bcpio");
		mimeToSuffixMap.put(".bdf", "application/x-font-bdf");
		mimeToSuffixMap.put(".bdm", "application/vnd.syncml.dm+wbxml");
		mimeToSuffixMap.put(".bh2", "application/vnd.fujitsu.oasysprs");
		mimeToSuffixMap.put(".bin", "application/octet-stream");
		mimeToSuffixMap.put(".bmi", "application/vnd.bmi");
		mimeToSuffixMap.put(".bmp", "image/bmp");
		mimeToSuffixMap.put(".book", "application/vnd.framemaker");
		mimeToSuffixMap.put(".box", "application/vnd.previewsystems.box");
		// ".boz" and ".bz2" share "application/x-bzip2", while ".bz" two lines below has
		// "application/x-bzip". Because the reverse scan uses String.equals, the value
		// "application/x-bzip" matches ".bz" but not ".boz" or ".bz2"; shared prefixes between
		// values never cause a match.
		mimeToSuffixMap.put(".boz", "application/x-bzip2");
		mimeToSuffixMap.put(".bpk", "application/octet-stream");
		mimeToSuffixMap.put(".btif", "image/prs.btif");
		mimeToSuffixMap.put(".bz", "application/x-bzip");
		mimeToSuffixMap.put(".bz2", "application/x-bzip2");
		// The C-family keys ".c", ".cc", ".cpp", ".cxx", ".dic", ".h" and ".hh" all give
		// "text/x-c". getSuffixByMimeType("text/x-c") therefore may answer ".h" or ".dic" rather
		// than ".c"; a caller needing a specific suffix for a type has to supply it itself.
		mimeToSuffixMap.put(".c", "text/x-c");
		mimeToSuffixMap.put(".c4d", "application/vnd.clonk.c4group");
		mimeToSuffixMap.put(".c4f", "application/vnd.clonk.c4group");
		mimeToSuffixMap.put(".c4g", "application/vnd.clonk.c4group");
		mimeToSuffixMap.put(".c4p", "application/vnd.clonk.c4group");
		mimeToSuffixMap.put(".c4u", "application/vnd.clonk.c4group");
		mimeToSuffixMap.put(".cab", "application/vnd.ms-cab-compressed");
		mimeToSuffixMap.put(".car", "application/vnd.curl.car");
		mimeToSuffixMap.put(".cat", "application/vnd.ms-pki.seccat");
		mimeToSuffixMap.put(".cc", "text/x-c");
		mimeToSuffixMap.put(".cct", "application/x-director");
		mimeToSuffixMap.put(".ccxml", "application/ccxml+xml");
		mimeToSuffixMap.put(".cdbcmsg", "application/vnd.contact.cmsg");
		mimeToSuffixMap.put(".cdf", "application/x-netcdf");
		mimeToSuffixMap.put(".cdkey", "application/vnd.mediastation.cdkey");
		mimeToSuffixMap.put(".cdx", "chemical/x-cdx");
		mimeToSuffixMap.put(".cdxml", "application/vnd.chemdraw+xml");
		mimeToSuffixMap.put(".cdy", "application/vnd.cinderella");
		mimeToSuffixMap.put(".cer", "application/pkix-cert");
		mimeToSuffixMap.put(".cgm", "image/cgm");
		mimeToSuffixMap.put(".chat", "application/x-chat");
		mimeToSuffixMap.put(".chm", "application/vnd.ms-htmlhelp");
		mimeToSuffixMap.put(".chrt", "application/vnd.kde.kchart");
		mimeToSuffixMap.put(".cif", "chemical/x-cif");
		mimeToSuffixMap.put(".cii", "application/vnd.anser-web-certificate-issue-initiation");
		mimeToSuffixMap.put(".cil", "application/vnd.ms-artgalry");
		mimeToSuffixMap.put(".cla", "application/vnd.claymore");
		mimeToSuffixMap.put(".class", "application/java-vm");
		mimeToSuffixMap.put(".clkk", "application/vnd.crick.clicker.keyboard");
		mimeToSuffixMap.put(".clkp", "application/vnd.crick.clicker.palette");
		mimeToSuffixMap.put(".clkt", "application/vnd.crick.clicker.template");
		mimeToSuffixMap.put(".clkw", "application/vnd.crick.clicker.wordbank");
		mimeToSuffixMap.put(".clkx", "application/vnd.crick.clicker");
		mimeToSuffixMap.put(".clp", "application/x-msclip");
		mimeToSuffixMap.put(".cmc", "application/vnd.cosmocaller");
		mimeToSuffixMap.put(".cmdf", "chemical/x-cmdf");
		mimeToSuffixMap.put(".cml", "chemical/x-cml");
		mimeToSuffixMap.put(".cmp", "application/vnd.yellowriver-custom-menu");
		mimeToSuffixMap.put(".cmx", "image/x-cmx");
		mimeToSuffixMap.put(".cod", "application/vnd.rim.cod");
		mimeToSuffixMap.put(".com", "application/x-msdownload");
		// "text/plain" is the value for ".conf", ".def", ".diff", ".in", ".ksh", ".list", ".log",
		// ".pl", ".text" and ".txt". The forward lookup for any of them is one hash probe; the
		// reverse lookup for "text/plain" gathers every one of these keys and returns the first in
		// iteration order.
		mimeToSuffixMap.put(".conf", "text/plain");
		mimeToSuffixMap.put(".cpio", "application/x-cpio");
		mimeToSuffixMap.put(".cpp", "text/x-c");
		mimeToSuffixMap.put(".cpt", "application/mac-compactpro");
		mimeToSuffixMap.put(".crd", "application/x-mscardfile");
		mimeToSuffixMap.put(".crl", "application/pkix-crl");
		mimeToSuffixMap.put(".crt", "application/x-x509-ca-cert");
		mimeToSuffixMap.put(".csh", "application/x-csh");
		mimeToSuffixMap.put(".csml", "chemical/x-csml");
		mimeToSuffixMap.put(".csp", "application/vnd.commonspace");
		mimeToSuffixMap.put(".css", "text/css");
		mimeToSuffixMap.put(".cst", "application/x-director");
		mimeToSuffixMap.put(".csv", "text/csv");
		mimeToSuffixMap.put(".cu", "application/cu-seeme");
		mimeToSuffixMap.put(".curl", "text/vnd.curl");
		mimeToSuffixMap.put(".cww", "application/prs.cww");
		mimeToSuffixMap.put(".cxt", "application/x-director");
		mimeToSuffixMap.put(".cxx", "text/x-c");
		mimeToSuffixMap.put(".daf", "application/vnd.mobius.daf");
		mimeToSuffixMap.put(".dataless", "application/vnd.fdsn.seed");
		mimeToSuffixMap.put(".davmount", "application/davmount+xml");
		mimeToSuffixMap.put(".dcr", "application/x-director");
		mimeToSuffixMap.put(".dcurl", "text/vnd.curl.dcurl");
		mimeToSuffixMap.put(".dd2", "application/vnd.oma.dd2+xml");
		mimeToSuffixMap.put(".ddd", "application/vnd.fujixerox.ddd");
		mimeToSuffixMap.put(".deb", "application/x-debian-package");
		mimeToSuffixMap.put(".def", "text/plain");
		mimeToSuffixMap.put(".deploy", "application/octet-stream");
		mimeToSuffixMap.put(".der", "application/x-x509-ca-cert");
		mimeToSuffixMap.put(".dfac", "application/vnd.dreamfactory");
		mimeToSuffixMap.put(".dic", "text/x-c");
		mimeToSuffixMap.put(".diff", "text/plain");
		mimeToSuffixMap.put(".dir", "application/x-director");
		mimeToSuffixMap.put(".dis", "application/vnd.mobius.dis");
		mimeToSuffixMap.put(".dist", "application/octet-stream");
		mimeToSuffixMap.put(".distz", "application/octet-stream");
		mimeToSuffixMap.put(".djv", "image/vnd.djvu");
		mimeToSuffixMap.put(".djvu", "image/vnd.djvu");
		mimeToSuffixMap.put(".dll", "application/x-msdownload");
		mimeToSuffixMap.put(".dmg", "application/octet-stream");
		mimeToSuffixMap.put(".dms", "application/octet-stream");
		mimeToSuffixMap.put(".dna", "application/vnd.dna");
		// ".doc", ".dot" and ".wiz" share "application/msword", so
		// getSuffixByMimeType("application/msword") can return ".wiz" even though ".doc" is
		// present.
		mimeToSuffixMap.put(".doc", "application/msword");
		mimeToSuffixMap.put(".docm", "application/vnd.ms-word.document.macroenabled.12");
		// Long vendor types are matched as whole strings by String.equals, so the reverse lookup
		// needs the full value; a prefix such as "application/vnd.openxmlformats" matches no entry
		// and returns "unknow", and the forward lookup of ".docx" returns this full string.
		mimeToSuffixMap.put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		mimeToSuffixMap.put(".dot", "application/msword");
		mimeToSuffixMap.put(".dotm", "application/vnd.ms-word.template.macroenabled.12");
		mimeToSuffixMap.put(".dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
		mimeToSuffixMap.put(".dp", "application/vnd.osgi.dp");
		mimeToSuffixMap.put(".dpg", "application/vnd.dpgraph");
		mimeToSuffixMap.put(".dsc", "text/prs.lines.tag");
		mimeToSuffixMap.put(".dtb", "application/x-dtbook+xml");
		mimeToSuffixMap.put(".dtd", "application/xml-dtd");
		mimeToSuffixMap.put(".dts", "audio/vnd.dts");
		mimeToSuffixMap.put(".dtshd", "audio/vnd.dts.hd");
		mimeToSuffixMap.put(".dump", "application/octet-stream");
		mimeToSuffixMap.put(".dvi", "application/x-dvi");
		mimeToSuffixMap.put(".dwf", "model/vnd.dwf");
		mimeToSuffixMap.put(".dwg", "image/vnd.dwg");
		mimeToSuffixMap.put(".dxf", "image/vnd.dxf");
		mimeToSuffixMap.put(".dxp", "application/vnd.spotfire.dxp");
		mimeToSuffixMap.put(".dxr", "application/x-director");
		mimeToSuffixMap.put(".ecelp4800", "audio/vnd.nuera.ecelp4800");
		mimeToSuffixMap.put(".ecelp7470", "audio/vnd.nuera.ecelp7470");
		mimeToSuffixMap.put(".ecelp9600", "audio/vnd.nuera.ecelp9600");
		mimeToSuffixMap.put(".ecma", "application/ecmascript");
		mimeToSuffixMap.put(".edm", "application/vnd.novadigm.edm");
		mimeToSuffixMap.put(".edx", "application/vnd.novadigm.edx");
		mimeToSuffixMap.put(".efif", "application/vnd.picsel");
		mimeToSuffixMap.put(".ei6", "application/vnd.pg.osasli");
		mimeToSuffixMap.put(".elc", "application/octet-stream");
		// ".eml", ".mht", ".mhtml", ".mime" and ".nws" share "message/rfc822"; a reverse lookup of
		// that type returns one of these five keys.
		mimeToSuffixMap.put(".eml", "message/rfc822");
		mimeToSuffixMap.put(".emma", "application/emma+xml");
		mimeToSuffixMap.put(".eol", "audio/vnd.digital-winds");
		mimeToSuffixMap.put(".eot", "application/vnd.ms-fontobject");
		mimeToSuffixMap.put(".eps", "application/postscript");
		// ".epub" gives "application/epub+zip", which is a different string from the
		// "application/zip" of ".zip". Nothing in the class interprets the "+zip" part, so
		// getSuffixByMimeType("application/zip") never returns ".epub", and the reverse for
		// "application/epub+zip" returns ".epub".
		mimeToSuffixMap.put(".epub", "application/epub+zip");
		mimeToSuffixMap.put(".es3", "application/vnd.eszigno3+xml");
		mimeToSuffixMap.put(".esf", "application/vnd.epson.esf");
		mimeToSuffixMap.put(".et3", "application/vnd.eszigno3+xml");
		mimeToSuffixMap.put(".etx", "text/x-setext");
		mimeToSuffixMap.put(".exe", "application/x-msdownload");
		mimeToSuffixMap.put(".ext", "application/vnd.novadigm.ext");
		mimeToSuffixMap.put(".ez", "application/andrew-inset");
		mimeToSuffixMap.put(".ez2", "application/vnd.ezpix-album");
		mimeToSuffixMap.put(".ez3", "application/vnd.ezpix-package");
		mimeToSuffixMap.put(".f", "text/x-fortran");
		mimeToSuffixMap.put(".f4v", "video/x-f4v");
		mimeToSuffixMap.put(".f77", "text/x-fortran");
		mimeToSuffixMap.put(".f90", "text/x-fortran");
		mimeToSuffixMap.put(".fbs", "image/vnd.fastbidsheet");
		mimeToSuffixMap.put(".fdf", "application/vnd.fdf");
		// Keys may contain underscores or hyphens (".fe_launch", ".n-gage", ".sfd-hdstx"); the map
		// needs the whole text after and including the dot, exactly as written here.
		mimeToSuffixMap.put(".fe_launch", "application/vnd.denovo.fcselayout-link");
		mimeToSuffixMap.put(".fg5", "application/vnd.fujitsu.oasysgp");
		mimeToSuffixMap.put(".fgd", "application/x-director");
		mimeToSuffixMap.put(".fh", "image/x-freehand");
		mimeToSuffixMap.put(".fh4", "image/x-freehand");
		mimeToSuffixMap.put(".fh5", "image/x-freehand");
		mimeToSuffixMap.put(".fh7", "image/x-freehand");
		mimeToSuffixMap.put(".fhc", "image/x-freehand");
		mimeToSuffixMap.put(".flac", "audio/flac");
		mimeToSuffixMap.put(".fig", "application/x-xfig");
		mimeToSuffixMap.put(".fli", "video/x-fli");
		mimeToSuffixMap.put(".flo", "application/vnd.micrografx.flo");
		mimeToSuffixMap.put(".flv", "video/x-flv");
		mimeToSuffixMap.put(".flw", "application/vnd.kde.kivio");
		mimeToSuffixMap.put(".flx", "text/vnd.fmi.flexstor");
		mimeToSuffixMap.put(".fly", "text/vnd.fly");
		mimeToSuffixMap.put(".fm", "application/vnd.framemaker");
		mimeToSuffixMap.put(".fnc", "application/vnd.frogans.fnc");
		mimeToSuffixMap.put(".for", "text/x-fortran");
		mimeToSuffixMap.put(".fpx", "image/vnd.fpx");
		mimeToSuffixMap.put(".frame", "application/vnd.framemaker");
		mimeToSuffixMap.put(".fsc", "application/vnd.fsc.weblaunch");
		mimeToSuffixMap.put(".fst", "image/vnd.fst");
		mimeToSuffixMap.put(".ftc", "application/vnd.fluxtime.clip");
		mimeToSuffixMap.put(".fti", "application/vnd.anser-web-funds-transfer-initiation");
		mimeToSuffixMap.put(".fvt", "video/vnd.fvt");
		mimeToSuffixMap.put(".fzs", "application/vnd.fuzzysheet");
		mimeToSuffixMap.put(".g3", "image/g3fax");
		mimeToSuffixMap.put(".gac", "application/vnd.groove-account");
		mimeToSuffixMap.put(".gdl", "model/vnd.gdl");
		mimeToSuffixMap.put(".geo", "application/vnd.dynageo");
		mimeToSuffixMap.put(".gex", "application/vnd.geometry-explorer");
		mimeToSuffixMap.put(".ggb", "application/vnd.geogebra.file");
		mimeToSuffixMap.put(".ggt", "application/vnd.geogebra.tool");
		mimeToSuffixMap.put(".ghf", "application/vnd.groove-help");
		mimeToSuffixMap.put(".gif", "image/gif");
		mimeToSuffixMap.put(".gim", "application/vnd.groove-identity-message");
		mimeToSuffixMap.put(".gmx", "application/vnd.gmx");
		mimeToSuffixMap.put(".gnumeric", "application/x-gnumeric");
		mimeToSuffixMap.put(".gph", "application/vnd.flographit");
		mimeToSuffixMap.put(".gqf", "application/vnd.grafeq");
		mimeToSuffixMap.put(".gqs", "application/vnd.grafeq");
		mimeToSuffixMap.put(".gram", "application/srgs");
		mimeToSuffixMap.put(".gre", "application/vnd.geometry-explorer");
		mimeToSuffixMap.put(".grv", "application/vnd.groove-injector");
		mimeToSuffixMap.put(".grxml", "application/srgs+xml");
		mimeToSuffixMap.put(".gsf", "application/x-font-ghostscript");
		mimeToSuffixMap.put(".gtar", "application/x-gtar");
		mimeToSuffixMap.put(".gtm", "application/vnd.groove-tool-message");
		mimeToSuffixMap.put(".gtw", "model/vnd.gtw");
		mimeToSuffixMap.put(".gv", "text/vnd.graphviz");
		// ".gz" and ".tgz" share "application/x-gzip". Compound suffixes are not keys:
		// getMimeTypeBySuffix(".tar.gz") returns "", so a caller must pass only the last part,
		// ".gz", to get "application/x-gzip".
		mimeToSuffixMap.put(".gz", "application/x-gzip");
		mimeToSuffixMap.put(".h", "text/x-c");
		mimeToSuffixMap.put(".h261", "video/h261");
		mimeToSuffixMap.put(".h263", "video/h263");
		mimeToSuffixMap.put(".h264", "video/h264");
		mimeToSuffixMap.put(".hbci", "application/vnd.hbci");
		mimeToSuffixMap.put(".hdf", "application/x-hdf");
		mimeToSuffixMap.put(".hh", "text/x-c");
		mimeToSuffixMap.put(".hlp", "application/winhlp");
		mimeToSuffixMap.put(".hpgl", "application/vnd.hp-hpgl");
		mimeToSuffixMap.put(".hpid", "application/vnd.hp-hpid");
		mimeToSuffixMap.put(".hps", "application/vnd.hp-hps");
		mimeToSuffixMap.put(".hqx", "application/mac-binhex40");
		mimeToSuffixMap.put(".htke", "application/vnd.kenameaapp");
		// ".htm" and ".html" share "text/html", so the reverse lookup for HTML can return ".htm".
		mimeToSuffixMap.put(".htm", "text/html");
		mimeToSuffixMap.put(".html", "text/html");
		mimeToSuffixMap.put(".hvd", "application/vnd.yamaha.hv-dic");
		mimeToSuffixMap.put(".hvp", "application/vnd.yamaha.hv-voice");
		mimeToSuffixMap.put(".hvs", "application/vnd.yamaha.hv-script");
		mimeToSuffixMap.put(".icc", "application/vnd.iccprofile");
		mimeToSuffixMap.put(".ice", "x-conference/x-cooltalk");
		mimeToSuffixMap.put(".icm", "application/vnd.iccprofile");
		mimeToSuffixMap.put(".ico", "image/x-icon");
		mimeToSuffixMap.put(".ics", "text/calendar");
		mimeToSuffixMap.put(".ief", "image/ief");
		mimeToSuffixMap.put(".ifb", "text/calendar");
		mimeToSuffixMap.put(".ifm", "application/vnd.shana.informed.formdata");
		mimeToSuffixMap.put(".iges", "model/iges");
		mimeToSuffixMap.put(".igl", "application/vnd.igloader");
		mimeToSuffixMap.put(".igs", "model/iges");
		mimeToSuffixMap.put(".igx", "application/vnd.micrografx.igx");
		mimeToSuffixMap.put(".iif", "application/vnd.shana.informed.interchange");
		mimeToSuffixMap.put(".imp", "application/vnd.accpac.simply.imp");
		mimeToSuffixMap.put(".ims", "application/vnd.ms-ims");
		mimeToSuffixMap.put(".imy", "audio/x-imelody");
		mimeToSuffixMap.put(".in", "text/plain");
		mimeToSuffixMap.put(".ipk", "application/vnd.shana.informed.package");
		mimeToSuffixMap.put(".irm", "application/vnd.ibm.rights-management");
		mimeToSuffixMap.put(".irp", "application/vnd.irepository.package+xml");
		mimeToSuffixMap.put(".iso", "application/octet-stream");
		mimeToSuffixMap.put(".itp", "application/vnd.shana.informed.formtemplate");
		mimeToSuffixMap.put(".ivp", "application/vnd.immervision-ivp");
		mimeToSuffixMap.put(".ivu", "application/vnd.immervision-ivu");
		mimeToSuffixMap.put(".jad", "text/vnd.sun.j2me.app-descriptor");
		mimeToSuffixMap.put(".jam", "application/vnd.jam");
		mimeToSuffixMap.put(".jar", "application/java-archive");
		mimeToSuffixMap.put(".java", "text/x-java-source");
		mimeToSuffixMap.put(".jisp", "application/vnd.jisp");
		mimeToSuffixMap.put(".jlt", "application/vnd.hp-jlyt");
		mimeToSuffixMap.put(".jnlp", "application/x-java-jnlp-file");
		mimeToSuffixMap.put(".joda", "application/vnd.joost.joda-archive");
		// ".jpe", ".jpeg" and ".jpg" share "image/jpeg". Round trip example:
		// getMimeTypeBySuffix(".jpg") returns "image/jpeg", but getSuffixByMimeType("image/jpeg")
		// returns whichever of the three keys is first in iteration order, so the result need not
		// be ".jpg".
		mimeToSuffixMap.put(".jpe", "image/jpeg");
		mimeToSuffixMap.put(".jpeg", "image/jpeg");
		mimeToSuffixMap.put(".jpg", "image/jpeg");
		// ".jpgm" and ".jpm" map to "video/jpm" and ".jpgv" to "video/jpeg", not to "image/jpeg",
		// so these keys are never among the results of a reverse lookup for "image/jpeg" despite
		// sharing the "jpg" letters.
		mimeToSuffixMap.put(".jpgm", "video/jpm");
		mimeToSuffixMap.put(".jpgv", "video/jpeg");
		mimeToSuffixMap.put(".jpm", "video/jpm");
		// ".js" and ".json" each have a value that no other key uses, so for these the forward and
		// reverse lookups are inverses: ".json" gives "application/json" and back again.
		mimeToSuffixMap.put(".js", "application/javascript");
		mimeToSuffixMap.put(".json", "application/json");
		mimeToSuffixMap.put(".kar", "audio/midi");
		mimeToSuffixMap.put(".karbon", "application/vnd.kde.karbon");
		mimeToSuffixMap.put(".kfo", "application/vnd.kde.kformula");
		mimeToSuffixMap.put(".kia", "application/vnd.kidspiration");
		mimeToSuffixMap.put(".kil", "application/x-killustrator");
		mimeToSuffixMap.put(".kml", "application/vnd.google-earth.kml+xml");
		mimeToSuffixMap.put(".kmz", "application/vnd.google-earth.kmz");
		mimeToSuffixMap.put(".kne", "application/vnd.kinar");
		mimeToSuffixMap.put(".knp", "application/vnd.kinar");
		mimeToSuffixMap.put(".kon", "application/vnd.kde.kontour");
		mimeToSuffixMap.put(".kpr", "application/vnd.kde.kpresenter");
		mimeToSuffixMap.put(".kpt", "application/vnd.kde.kpresenter");
		mimeToSuffixMap.put(".ksh", "text/plain");
		mimeToSuffixMap.put(".ksp", "application/vnd.kde.kspread");
		mimeToSuffixMap.put(".ktr", "application/vnd.kahootz");
		mimeToSuffixMap.put(".ktz", "application/vnd.kahootz");
		mimeToSuffixMap.put(".kwd", "application/vnd.kde.kword");
		mimeToSuffixMap.put(".kwt", "application/vnd.kde.kword");
		mimeToSuffixMap.put(".latex", "application/x-latex");
		mimeToSuffixMap.put(".lbd", "application/vnd.llamagraphics.life-balance.desktop");
		mimeToSuffixMap.put(".lbe", "application/vnd.llamagraphics.life-balance.exchange+xml");
		mimeToSuffixMap.put(".les", "application/vnd.hhe.lesson-player");
		mimeToSuffixMap.put(".lha", "application/octet-stream");
		mimeToSuffixMap.put(".link66", "application/vnd.route66.link66+xml");
		mimeToSuffixMap.put(".list", "text/plain");
		mimeToSuffixMap.put(".list3820", "application/vnd.ibm.modcap");
		mimeToSuffixMap.put(".listafp", "application/vnd.ibm.modcap");
		mimeToSuffixMap.put(".log", "text/plain");
		mimeToSuffixMap.put(".lostxml", "application/lost+xml");
		mimeToSuffixMap.put(".lrf", "application/octet-stream");
		mimeToSuffixMap.put(".lrm", "application/vnd.ms-lrm");
		mimeToSuffixMap.put(".ltf", "application/vnd.frogans.ltf");
		mimeToSuffixMap.put(".lvp", "audio/vnd.lucent.voice");
		mimeToSuffixMap.put(".lwp", "application/vnd.lotus-wordpro");
		mimeToSuffixMap.put(".lzh", "application/octet-stream");
		mimeToSuffixMap.put(".m13", "application/x-msmediaview");
		mimeToSuffixMap.put(".m14", "application/x-msmediaview");
		// "video/mpeg" is shared by ".m1v", ".m2v", ".mpa", ".mpe", ".mpeg" and ".mpg". ".mpa"
		// belongs here by its value, while ".m2a", ".m3a", ".mp2a" and ".mpga" give "audio/mpeg";
		// the group a key belongs to is decided only by its exact value.
		mimeToSuffixMap.put(".m1v", "video/mpeg");
		mimeToSuffixMap.put(".m2a", "audio/mpeg");
		mimeToSuffixMap.put(".m2v", "video/mpeg");
		mimeToSuffixMap.put(".m3a", "audio/mpeg");
		mimeToSuffixMap.put(".m3u", "audio/x-mpegurl");
		mimeToSuffixMap.put(".m4u", "video/vnd.mpegurl");
		mimeToSuffixMap.put(".m4v", "video/x-m4v");
		mimeToSuffixMap.put(".ma", "application/mathematica");
		mimeToSuffixMap.put(".mag", "application/vnd.ecowin.chart");
		mimeToSuffixMap.put(".maker", "application/vnd.framemaker");
		mimeToSuffixMap.put(".man", "text/troff");
		mimeToSuffixMap.put(".mathml", "application/mathml+xml");
		mimeToSuffixMap.put(".mb", "application/mathematica");
		mimeToSuffixMap.put(".mbk", "application/vnd.mobius.mbk");
		mimeToSuffixMap.put(".mbox", "application/mbox");
		mimeToSuffixMap.put(".mc1", "application/vnd.medcalcdata");
		mimeToSuffixMap.put(".mcd", "application/vnd.mcd");
		mimeToSuffixMap.put(".mcurl", "text/vnd.curl.mcurl");
		mimeToSuffixMap.put(".mdb", "application/x-msaccess");
		mimeToSuffixMap.put(".mdi", "image/vnd.ms-modi");
		mimeToSuffixMap.put(".me", "text/troff");
		mimeToSuffixMap.put(".mesh", "model/mesh");
		mimeToSuffixMap.put(".mfm", "application/vnd.mfmp");
		mimeToSuffixMap.put(".mgz", "application/vnd.proteus.magazine");
		mimeToSuffixMap.put(".mht", "message/rfc822");
		mimeToSuffixMap.put(".mhtml", "message/rfc822");
		// ".kar", ".mid", ".midi" and ".rmi" share "audio/midi", so the reverse lookup for MIDI
		// audio can return any of these four keys.
		mimeToSuffixMap.put(".mid", "audio/midi");
		mimeToSuffixMap.put(".midi", "audio/midi");
		mimeToSuffixMap.put(".mif", "application/vnd.mif");
		mimeToSuffixMap.put(".mime", "message/rfc822");
		mimeToSuffixMap.put(".mj2", "video/mj2");
		mimeToSuffixMap.put(".mjp2", "video/mj2");
		mimeToSuffixMap.put(".mkv", "video/x-matroska");
		mimeToSuffixMap.put(".mlp", "application/vnd.dolby.mlp");
		mimeToSuffixMap.put(".mmd", "application/vnd.chipnuts.karaoke-mmd");
		mimeToSuffixMap.put(".mmf", "application/vnd.smaf");
		mimeToSuffixMap.put(".mmr", "image/vnd.fujixerox.edmics-mmr");
		mimeToSuffixMap.put(".mny", "application/x-msmoney");
		mimeToSuffixMap.put(".mobi", "application/x-mobipocket-ebook");
		// ".mov" and ".qt" share "video/quicktime"; the reverse lookup reports only one of them.
		mimeToSuffixMap.put(".mov", "video/quicktime");
		mimeToSuffixMap.put(".movie", "video/x-sgi-movie");
		// ".mp2", ".mp2a" and ".mp3" join ".m2a", ".m3a" and ".mpga" under "audio/mpeg", so
		// getSuffixByMimeType("audio/mpeg") may return ".mpga" or ".m2a" rather than ".mp3".
		mimeToSuffixMap.put(".mp2", "audio/mpeg");
		mimeToSuffixMap.put(".mp2a", "audio/mpeg");
		mimeToSuffixMap.put(".mp3", "audio/mpeg");
		// ".mp4", ".mp4v" and ".mpg4" share "video/mp4", while ".mp4a" on the next line has the
		// different value "audio/mp4" and ".mp4s" has "application/mp4"; the three values never
		// match one another in the reverse scan.
		mimeToSuffixMap.put(".mp4", "video/mp4");
		// ".mp4a" shares "audio/mp4" with ".3ga", which is put at the end of the block; a reverse
		// lookup of "audio/mp4" returns one of those two keys, regardless of where each put
		// appears.
		mimeToSuffixMap.put(".mp4a", "audio/mp4");
		mimeToSuffixMap.put(".mp4s", "application/mp4");
		mimeToSuffixMap.put(".mp4v", "video/mp4");
		mimeToSuffixMap.put(".mpa", "video/mpeg");
		mimeToSuffixMap.put(".mpc", "application/vnd.mophun.certificate");
		mimeToSuffixMap.put(".mpe", "video/mpeg");
		mimeToSuffixMap.put(".mpeg", "video/mpeg");
		mimeToSuffixMap.put(".mpg", "video/mpeg");
		mimeToSuffixMap.put(".mpg4", "video/mp4");
		mimeToSuffixMap.put(".mpga", "audio/mpeg");
		mimeToSuffixMap.put(".mpkg", "application/vnd.apple.installer+xml");
		mimeToSuffixMap.put(".mpm", "application/vnd.blueice.multipass");
		mimeToSuffixMap.put(".mpn", "application/vnd.mophun.application");
		mimeToSuffixMap.put(".mpp", "application/vnd.ms-project");
		mimeToSuffixMap.put(".mpt", "application/vnd.ms-project");
		mimeToSuffixMap.put(".mpy", "application/vnd.ibm.minipay");
		mimeToSuffixMap.put(".mqy", "application/vnd.mobius.mqy");
		mimeToSuffixMap.put(".mrc", "application/marc");
		mimeToSuffixMap.put(".ms", "text/troff");
		mimeToSuffixMap.put(".mscml", "application/mediaservercontrol+xml");
		mimeToSuffixMap.put(".mseed", "application/vnd.fdsn.mseed");
		mimeToSuffixMap.put(".mseq", "application/vnd.mseq");
		mimeToSuffixMap.put(".msf", "application/vnd.epson.msf");
		mimeToSuffixMap.put(".msh", "model/mesh");
		mimeToSuffixMap.put(".msi", "application/x-msdownload");
		mimeToSuffixMap.put(".msl", "application/vnd.mobius.msl");
		mimeToSuffixMap.put(".msty", "application/vnd.muvee.style");
		mimeToSuffixMap.put(".mts", "model/vnd.mts");
		mimeToSuffixMap.put(".mus", "application/vnd.musician");
		mimeToSuffixMap.put(".musicxml", "application/vnd.recordare.musicxml+xml");
		mimeToSuffixMap.put(".mvb", "application/x-msmediaview");
		mimeToSuffixMap.put(".mwf", "application/vnd.mfer");
		mimeToSuffixMap.put(".mxf", "application/mxf");
		mimeToSuffixMap.put(".mxl", "application/vnd.recordare.musicxml");
		mimeToSuffixMap.put(".mxmf", "audio/mobile-xmf");
		mimeToSuffixMap.put(".mxml", "application/xv+xml");
		mimeToSuffixMap.put(".mxs", "application/vnd.triscape.mxs");
		mimeToSuffixMap.put(".mxu", "video/vnd.mpegurl");
		mimeToSuffixMap.put(".n-gage", "application/vnd.nokia.n-gage.symbian.install");
		mimeToSuffixMap.put(".nb", "application/mathematica");
		mimeToSuffixMap.put(".nc", "application/x-netcdf");
		mimeToSuffixMap.put(".ncx", "application/x-dtbncx+xml");
		mimeToSuffixMap.put(".ngdat", "application/vnd.nokia.n-gage.data");
		mimeToSuffixMap.put(".nlu", "application/vnd.neurolanguage.nlu");
		mimeToSuffixMap.put(".nml", "application/vnd.enliven");
		mimeToSuffixMap.put(".nnd", "application/vnd.noblenet-directory");
		mimeToSuffixMap.put(".nns", "application/vnd.noblenet-sealer");
		mimeToSuffixMap.put(".nnw", "application/vnd.noblenet-web");
		mimeToSuffixMap.put(".npx", "image/vnd.net-fpx");
		mimeToSuffixMap.put(".nsf", "application/vnd.lotus-notes");
		mimeToSuffixMap.put(".nws", "message/rfc822");
		mimeToSuffixMap.put(".o", "application/octet-stream");
		mimeToSuffixMap.put(".oa2", "application/vnd.fujitsu.oasys2");
		mimeToSuffixMap.put(".oa3", "application/vnd.fujitsu.oasys3");
		mimeToSuffixMap.put(".oas", "application/vnd.fujitsu.oasys");
		mimeToSuffixMap.put(".obd", "application/x-msbinder");
		mimeToSuffixMap.put(".obj", "application/octet-stream");
		mimeToSuffixMap.put(".oda", "application/oda");
		mimeToSuffixMap.put(".odb", "application/vnd.oasis.opendocument.database");
		mimeToSuffixMap.put(".odc", "application/vnd.oasis.opendocument.chart");
		mimeToSuffixMap.put(".odf", "application/vnd.oasis.opendocument.formula");
		mimeToSuffixMap.put(".odft", "application/vnd.oasis.opendocument.formula-template");
		mimeToSuffixMap.put(".odg", "application/vnd.oasis.opendocument.graphics");
		mimeToSuffixMap.put(".odi", "application/vnd.oasis.opendocument.image");
		mimeToSuffixMap.put(".odp", "application/vnd.oasis.opendocument.presentation");
		mimeToSuffixMap.put(".ods", "application/vnd.oasis.opendocument.spreadsheet");
		mimeToSuffixMap.put(".odt", "application/vnd.oasis.opendocument.text");
		// Ogg media uses three distinct values: ".oga", ".ogg" and ".spx" give "audio/ogg", ".ogv"
		// gives "video/ogg" and ".ogx" gives "application/ogg", so each reverse lookup stays
		// within its own group.
		mimeToSuffixMap.put(".oga", "audio/ogg");
		mimeToSuffixMap.put(".ogg", "audio/ogg");
		mimeToSuffixMap.put(".ogv", "video/ogg");
		mimeToSuffixMap.put(".ogx", "application/ogg");
		mimeToSuffixMap.put(".onepkg", "application/onenote");
		mimeToSuffixMap.put(".onetmp", "application/onenote");
		mimeToSuffixMap.put(".onetoc", "application/onenote");
		mimeToSuffixMap.put(".onetoc2", "application/onenote");
		mimeToSuffixMap.put(".opf", "application/oebps-package+xml");
		mimeToSuffixMap.put(".oprc", "application/vnd.palm");
		mimeToSuffixMap.put(".org", "application/vnd.lotus-organizer");
		mimeToSuffixMap.put(".osf", "application/vnd.yamaha.openscoreformat");
		mimeToSuffixMap.put(".osfpvg", "application/vnd.yamaha.openscoreformat.osfpvg+xml");
		mimeToSuffixMap.put(".otc", "application/vnd.oasis.opendocument.chart-template");
		mimeToSuffixMap.put(".otf", "application/x-font-otf");
		mimeToSuffixMap.put(".otg", "application/vnd.oasis.opendocument.graphics-template");
		mimeToSuffixMap.put(".oth", "application/vnd.oasis.opendocument.text-web");
		mimeToSuffixMap.put(".oti", "application/vnd.oasis.opendocument.image-template");
		mimeToSuffixMap.put(".otm", "application/vnd.oasis.opendocument.text-master");
		mimeToSuffixMap.put(".otp", "application/vnd.oasis.opendocument.presentation-template");
		mimeToSuffixMap.put(".ots", "application/vnd.oasis.opendocument.spreadsheet-template");
		mimeToSuffixMap.put(".ott", "application/vnd.oasis.opendocument.text-template");
		mimeToSuffixMap.put(".oxt", "application/vnd.openofficeorg.extension");
		mimeToSuffixMap.put(".p", "text/x-pascal");
		mimeToSuffixMap.put(".p10", "application/pkcs10");
		mimeToSuffixMap.put(".p12", "application/x-pkcs12");
		mimeToSuffixMap.put(".p7b", "application/x-pkcs7-certificates");
		mimeToSuffixMap.put(".p7c", "application/pkcs7-mime");
		mimeToSuffixMap.put(".p7m", "application/pkcs7-mime");
		mimeToSuffixMap.put(".p7r", "application/x-pkcs7-certreqresp");
		mimeToSuffixMap.put(".p7s", "application/pkcs7-signature");
		mimeToSuffixMap.put(".pas", "text/x-pascal");
		mimeToSuffixMap.put(".pbd", "application/vnd.powerbuilder6");
		mimeToSuffixMap.put(".pbm", "image/x-portable-bitmap");
		mimeToSuffixMap.put(".pcf", "application/x-font-pcf");
		mimeToSuffixMap.put(".pcl", "application/vnd.hp-pcl");
		mimeToSuffixMap.put(".pclxl", "application/vnd.hp-pclxl");
		mimeToSuffixMap.put(".pct", "image/x-pict");
		mimeToSuffixMap.put(".pcurl", "application/vnd.curl.pcurl");
		mimeToSuffixMap.put(".pcx", "image/x-pcx");
		mimeToSuffixMap.put(".pdb", "application/vnd.palm");
		// Worked example for a value with one key: getMimeTypeBySuffix(".pdf") returns
		// "application/pdf" after containsKey succeeds, and getSuffixByMimeType("application/pdf")
		// scans every entry, gathers the single key ".pdf" and returns it, so this pair
		// round-trips.
		mimeToSuffixMap.put(".pdf", "application/pdf");
		mimeToSuffixMap.put(".pfa", "application/x-font-type1");
		mimeToSuffixMap.put(".pfb", "application/x-font-type1");
		mimeToSuffixMap.put(".pfm", "application/x-font-type1");
		mimeToSuffixMap.put(".pfr", "application/font-tdpfr");
		mimeToSuffixMap.put(".pfx", "application/x-pkcs12");
		mimeToSuffixMap.put(".pgm", "image/x-portable-graymap");
		mimeToSuffixMap.put(".pgn", "application/x-chess-pgn");
		mimeToSuffixMap.put(".pgp", "application/pgp-encrypted");
		mimeToSuffixMap.put(".pic", "image/x-pict");
		mimeToSuffixMap.put(".pkg", "application/octet-stream");
		mimeToSuffixMap.put(".pki", "application/pkixcmp");
		mimeToSuffixMap.put(".pkipath", "application/pkix-pkipath");
		mimeToSuffixMap.put(".pl", "text/plain");
		mimeToSuffixMap.put(".plb", "application/vnd.3gpp.pic-bw-large");
		mimeToSuffixMap.put(".plc", "application/vnd.mobius.plc");
		mimeToSuffixMap.put(".plf", "application/vnd.pocketlearn");
		mimeToSuffixMap.put(".pls", "application/pls+xml");
		mimeToSuffixMap.put(".pml", "application/vnd.ctc-posml");
		// ".png" is the only key with "image/png", so its reverse lookup returns ".png"; ".PNG" in
		// upper case misses on the forward lookup and returns "".
		mimeToSuffixMap.put(".png", "image/png");
		mimeToSuffixMap.put(".pnm", "image/x-portable-anymap");
		mimeToSuffixMap.put(".portpkg", "application/vnd.macports.portpkg");
		mimeToSuffixMap.put(".pot", "application/vnd.ms-powerpoint");
		mimeToSuffixMap.put(".potm", "application/vnd.ms-powerpoint.template.macroenabled.12");
		mimeToSuffixMap.put(".potx", "application/vnd.openxmlformats-officedocument.presentationml.template");
		mimeToSuffixMap.put(".ppa", "application/vnd.ms-powerpoint");
		mimeToSuffixMap.put(".ppam", "application/vnd.ms-powerpoint.addin.macroenabled.12");
		mimeToSuffixMap.put(".ppd", "application/vnd.cups-ppd");
		mimeToSuffixMap.put(".ppm", "image/x-portable-pixmap");
		mimeToSuffixMap.put(".pps", "application/vnd.ms-powerpoint");
		mimeToSuffixMap.put(".ppsm", "application/vnd.ms-powerpoint.slideshow.macroenabled.12");
		mimeToSuffixMap.put(".ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
		// ".pot", ".ppa", ".pps", ".ppt" and ".pwz" share "application/vnd.ms-powerpoint", while
		// the ".pptx"-style keys carry separate OpenXML values; a reverse lookup of the older type
		// can return ".pwz".
		mimeToSuffixMap.put(".ppt", "application/vnd.ms-powerpoint");
		mimeToSuffixMap.put(".pptm", "application/vnd.ms-powerpoint.presentation.macroenabled.12");
		mimeToSuffixMap.put(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		mimeToSuffixMap.put(".pqa", "application/vnd.palm");
		mimeToSuffixMap.put(".prc", "application/x-mobipocket-ebook");
		mimeToSuffixMap.put(".pre", "application/vnd.lotus-freelance");
		mimeToSuffixMap.put(".prf", "application/pics-rules");
		mimeToSuffixMap.put(".ps", "application/postscript");
		mimeToSuffixMap.put(".psb", "application/vnd.3gpp.pic-bw-small");
		mimeToSuffixMap.put(".psd", "image/vnd.adobe.photoshop");
		mimeToSuffixMap.put(".psf", "application/x-font-linux-psf");
		mimeToSuffixMap.put(".ptid", "application/vnd.pvi.ptid1");
		mimeToSuffixMap.put(".pub", "application/x-mspublisher");
		mimeToSuffixMap.put(".pvb", "application/vnd.3gpp.pic-bw-var");
		mimeToSuffixMap.put(".pwn", "application/vnd.3m.post-it-notes");
		mimeToSuffixMap.put(".pwz", "application/vnd.ms-powerpoint");
		mimeToSuffixMap.put(".py", "text/x-python");
		mimeToSuffixMap.put(".pya", "audio/vnd.ms-playready.media.pya");
		mimeToSuffixMap.put(".pyc", "application/x-python-code");
		mimeToSuffixMap.put(".pyo", "application/x-python-code");
		mimeToSuffixMap.put(".pyv", "video/vnd.ms-playready.media.pyv");
		mimeToSuffixMap.put(".qam", "application/vnd.epson.quickanime");
		mimeToSuffixMap.put(".qbo", "application/vnd.intu.qbo");
		mimeToSuffixMap.put(".qfx", "application/vnd.intu.qfx");
		mimeToSuffixMap.put(".qps", "application/vnd.publishare-delta-tree");
		mimeToSuffixMap.put(".qt", "video/quicktime");
		mimeToSuffixMap.put(".qwd", "application/vnd.quark.quarkxpress");
		mimeToSuffixMap.put(".qwt", "application/vnd.quark.quarkxpress");
		mimeToSuffixMap.put(".qxb", "application/vnd.quark.quarkxpress");
		mimeToSuffixMap.put(".qxd", "application/vnd.quark.quarkxpress");
		mimeToSuffixMap.put(".qxl", "application/vnd.quark.quarkxpress");
		mimeToSuffixMap.put(".qxt", "application/vnd.quark.quarkxpress");
		mimeToSuffixMap.put(".ra", "audio/x-pn-realaudio");
		mimeToSuffixMap.put(".ram", "audio/x-pn-realaudio");
		mimeToSuffixMap.put(".rar", "application/x-rar-compressed");
		mimeToSuffixMap.put(".ras", "image/x-cmu-raster");
		mimeToSuffixMap.put(".rcprofile", "application/vnd.ipunplugged.rcprofile");
		mimeToSuffixMap.put(".rdf", "application/rdf+xml");
		mimeToSuffixMap.put(".rdz", "application/vnd.data-vision.rdz");
		mimeToSuffixMap.put(".rep", "application/vnd.businessobjects");
		mimeToSuffixMap.put(".res", "application/x-dtbresource+xml");
		mimeToSuffixMap.put(".rgb", "image/x-rgb");
		mimeToSuffixMap.put(".rif", "application/reginfo+xml");
		mimeToSuffixMap.put(".rl", "application/resource-lists+xml");
		mimeToSuffixMap.put(".rlc", "image/vnd.fujixerox.edmics-rlc");
		mimeToSuffixMap.put(".rld", "application/resource-lists-diff+xml");
		mimeToSuffixMap.put(".rm", "application/vnd.rn-realmedia");
		mimeToSuffixMap.put(".rmi", "audio/midi");
		mimeToSuffixMap.put(".rmp", "audio/x-pn-realaudio-plugin");
		mimeToSuffixMap.put(".rms", "application/vnd.jcp.javame.midlet-rms");
		mimeToSuffixMap.put(".rnc", "application/relax-ng-compact-syntax");
		mimeToSuffixMap.put(".roff", "text/troff");
		mimeToSuffixMap.put(".rpm", "application/x-rpm");
		mimeToSuffixMap.put(".rpss", "application/vnd.nokia.radio-presets");
		mimeToSuffixMap.put(".rpst", "application/vnd.nokia.radio-preset");
		mimeToSuffixMap.put(".rq", "application/sparql-query");
		mimeToSuffixMap.put(".rs", "application/rls-services+xml");
		mimeToSuffixMap.put(".rsd", "application/rsd+xml");
		mimeToSuffixMap.put(".rss", "application/rss+xml");
		mimeToSuffixMap.put(".rtf", "application/rtf");
		mimeToSuffixMap.put(".rtttl", "audio/x-rtttl");
		mimeToSuffixMap.put(".rtx", "text/richtext");
		mimeToSuffixMap.put(".s", "text/x-asm");
		mimeToSuffixMap.put(".saf", "application/vnd.yamaha.smaf-audio");
		mimeToSuffixMap.put(".sbml", "application/sbml+xml");
		mimeToSuffixMap.put(".sc", "application/vnd.ibm.secure-container");
		mimeToSuffixMap.put(".scd", "application/x-msschedule");
		mimeToSuffixMap.put(".scm", "application/vnd.lotus-screencam");
		mimeToSuffixMap.put(".scq", "application/scvp-cv-request");
		mimeToSuffixMap.put(".scs", "application/scvp-cv-response");
		mimeToSuffixMap.put(".scurl", "text/vnd.curl.scurl");
		mimeToSuffixMap.put(".sda", "application/vnd.stardivision.draw");
		mimeToSuffixMap.put(".sdc", "application/vnd.stardivision.calc");
		mimeToSuffixMap.put(".sdd", "application/vnd.stardivision.impress");
		mimeToSuffixMap.put(".sdkd", "application/vnd.solent.sdkm+xml");
		mimeToSuffixMap.put(".sdkm", "application/vnd.solent.sdkm+xml");
		mimeToSuffixMap.put(".sdp", "application/sdp");
		mimeToSuffixMap.put(".sdw", "application/vnd.stardivision.writer");
		mimeToSuffixMap.put(".see", "application/vnd.seemail");
		mimeToSuffixMap.put(".seed", "application/vnd.fdsn.seed");
		mimeToSuffixMap.put(".sema", "application/vnd.sema");
		mimeToSuffixMap.put(".semd", "application/vnd.semd");
		mimeToSuffixMap.put(".semf", "application/vnd.semf");
		mimeToSuffixMap.put(".ser", "application/java-serialized-object");
		mimeToSuffixMap.put(".setpay", "application/set-payment-initiation");
		mimeToSuffixMap.put(".setreg", "application/set-registration-initiation");
		mimeToSuffixMap.put(".sfd-hdstx", "application/vnd.hydrostatix.sof-data");
		mimeToSuffixMap.put(".sfs", "application/vnd.spotfire.sfs");
		mimeToSuffixMap.put(".sgl", "application/vnd.stardivision.writer-global");
		mimeToSuffixMap.put(".sgm", "text/sgml");
		mimeToSuffixMap.put(".sgml", "text/sgml");
		mimeToSuffixMap.put(".sh", "application/x-sh");
		mimeToSuffixMap.put(".shar", "application/x-shar");
		mimeToSuffixMap.put(".shf", "application/shf+xml");
		mimeToSuffixMap.put(".si", "text/vnd.wap.si");
		mimeToSuffixMap.put(".sic", "application/vnd.wap.sic");
		mimeToSuffixMap.put(".sig", "application/pgp-signature");
		mimeToSuffixMap.put(".silo", "model/mesh");
		mimeToSuffixMap.put(".sis", "application/vnd.symbian.install");
		mimeToSuffixMap.put(".sisx", "application/vnd.symbian.install");
		mimeToSuffixMap.put(".sit", "application/x-stuffit");
		mimeToSuffixMap.put(".sitx", "application/x-stuffitx");
		mimeToSuffixMap.put(".skd", "application/vnd.koan");
		mimeToSuffixMap.put(".skm", "application/vnd.koan");
		mimeToSuffixMap.put(".skp", "application/vnd.koan");
		mimeToSuffixMap.put(".skt", "application/vnd.koan");
		mimeToSuffixMap.put(".sl", "text/vnd.wap.sl");
		mimeToSuffixMap.put(".slc", "application/vnd.wap.slc");
		mimeToSuffixMap.put(".sldm", "application/vnd.ms-powerpoint.slide.macroenabled.12");
		mimeToSuffixMap.put(".sldx", "application/vnd.openxmlformats-officedocument.presentationml.slide");
		mimeToSuffixMap.put(".slt", "application/vnd.epson.salt");
		mimeToSuffixMap.put(".smf", "application/vnd.stardivision.math");
		mimeToSuffixMap.put(".smi", "application/smil+xml");
		mimeToSuffixMap.put(".smil", "application/smil+xml");
		mimeToSuffixMap.put(".snd", "audio/basic");
		mimeToSuffixMap.put(".snf", "application/x-font-snf");
		mimeToSuffixMap.put(".so", "application/octet-stream");
		mimeToSuffixMap.put(".spc", "application/x-pkcs7-certificates");
		mimeToSuffixMap.put(".spf", "application/vnd.yamaha.smaf-phrase");
		mimeToSuffixMap.put(".spl", "application/x-futuresplash");
		mimeToSuffixMap.put(".spot", "text/vnd.in3d.spot");
		mimeToSuffixMap.put(".spp", "application/scvp-vp-response");
		mimeToSuffixMap.put(".spq", "application/scvp-vp-request");
		mimeToSuffixMap.put(".spx", "audio/ogg");
		mimeToSuffixMap.put(".src", "application/x-wais-source");
		mimeToSuffixMap.put(".srx", "application/sparql-results+xml");
		mimeToSuffixMap.put(".sse", "application/vnd.kodak-descriptor");
		mimeToSuffixMap.put(".ssf", "application/vnd.epson.ssf");
		mimeToSuffixMap.put(".ssml", "application/ssml+xml");
		mimeToSuffixMap.put(".stc", "application/vnd.sun.xml.calc.template");
		mimeToSuffixMap.put(".std", "application/vnd.sun.xml.draw.template");
		mimeToSuffixMap.put(".stf", "application/vnd.wt.stf");
		mimeToSuffixMap.put(".sti", "application/vnd.sun.xml.impress.template");
		mimeToSuffixMap.put(".stk", "application/hyperstudio");
		mimeToSuffixMap.put(".stl", "application/vnd.ms-pki.stl");
		mimeToSuffixMap.put(".str", "application/vnd.pg.format");
		mimeToSuffixMap.put(".stw", "application/vnd.sun.xml.writer.template");
		mimeToSuffixMap.put(".sus", "application/vnd.sus-calendar");
		mimeToSuffixMap.put(".susp", "application/vnd.sus-calendar");
		mimeToSuffixMap.put(".sv4cpio", "application/x-sv4cpio");
		mimeToSuffixMap.put(".sv4crc", "application/x-sv4crc");
		mimeToSuffixMap.put(".svd", "application/vnd.svd");
		// ".svg" and ".svgz" share "image/svg+xml", so the reverse lookup for SVG may return the
		// compressed suffix ".svgz".
		mimeToSuffixMap.put(".svg", "image/svg+xml");
		mimeToSuffixMap.put(".svgz", "image/svg+xml");
		mimeToSuffixMap.put(".swa", "application/x-director");
		mimeToSuffixMap.put(".swf", "application/x-shockwave-flash");
		mimeToSuffixMap.put(".swi", "application/vnd.arastra.swi");
		mimeToSuffixMap.put(".sxc", "application/vnd.sun.xml.calc");
		mimeToSuffixMap.put(".sxd", "application/vnd.sun.xml.draw");
		mimeToSuffixMap.put(".sxg", "application/vnd.sun.xml.writer.global");
		mimeToSuffixMap.put(".sxi", "application/vnd.sun.xml.impress");
		mimeToSuffixMap.put(".sxm", "application/vnd.sun.xml.math");
		mimeToSuffixMap.put(".sxw", "application/vnd.sun.xml.writer");
		mimeToSuffixMap.put(".t", "text/troff");
		mimeToSuffixMap.put(".tao", "application/vnd.tao.intent-module-archive");
		mimeToSuffixMap.put(".tar", "application/x-tar");
		mimeToSuffixMap.put(".tcap", "application/vnd.3gpp2.tcap");
		mimeToSuffixMap.put(".tcl", "application/x-tcl");
		mimeToSuffixMap.put(".teacher", "application/vnd.smart.teacher");
		mimeToSuffixMap.put(".tex", "application/x-tex");
		mimeToSuffixMap.put(".texi", "application/x-texinfo");
		mimeToSuffixMap.put(".texinfo", "application/x-texinfo");
		mimeToSuffixMap.put(".text", "text/plain");
		mimeToSuffixMap.put(".tfm", "application/x-tex-tfm");
		mimeToSuffixMap.put(".tgz", "application/x-gzip");
		// ".tif" and ".tiff" share "image/tiff"; either may come back from the reverse lookup.
		mimeToSuffixMap.put(".tif", "image/tiff");
		mimeToSuffixMap.put(".tiff", "image/tiff");
		mimeToSuffixMap.put(".tmo", "application/vnd.tmobile-livetv");
		mimeToSuffixMap.put(".torrent", "application/x-bittorrent");
		mimeToSuffixMap.put(".tpl", "application/vnd.groove-tool-template");
		mimeToSuffixMap.put(".tpt", "application/vnd.trid.tpt");
		mimeToSuffixMap.put(".tr", "text/troff");
		mimeToSuffixMap.put(".tra", "application/vnd.trueapp");
		mimeToSuffixMap.put(".trm", "application/x-msterminal");
		mimeToSuffixMap.put(".ts", "video/mp2t");
		mimeToSuffixMap.put(".tsv", "text/tab-separated-values");
		mimeToSuffixMap.put(".ttc", "application/x-font-ttf");
		mimeToSuffixMap.put(".ttf", "application/x-font-ttf");
		mimeToSuffixMap.put(".twd", "application/vnd.simtech-mindmapper");
		mimeToSuffixMap.put(".twds", "application/vnd.simtech-mindmapper");
		mimeToSuffixMap.put(".txd", "application/vnd.genomatix.tuxedo");
		mimeToSuffixMap.put(".txf", "application/vnd.mobius.txf");
		// getMimeTypeBySuffix(".txt") costs one hash probe plus one more for get; the reverse for
		// its "text/plain" value costs a pass over every entry and can return any key of the
		// text/plain group listed earlier.
		mimeToSuffixMap.put(".txt", "text/plain");
		mimeToSuffixMap.put(".u32", "application/x-authorware-bin");
		mimeToSuffixMap.put(".udeb", "application/x-debian-package");
		mimeToSuffixMap.put(".ufd", "application/vnd.ufdl");
		mimeToSuffixMap.put(".ufdl", "application/vnd.ufdl");
		mimeToSuffixMap.put(".umj", "application/vnd.umajin");
		mimeToSuffixMap.put(".unityweb", "application/vnd.unity");
		mimeToSuffixMap.put(".uoml", "application/vnd.uoml+xml");
		mimeToSuffixMap.put(".uri", "text/uri-list");
		mimeToSuffixMap.put(".uris", "text/uri-list");
		mimeToSuffixMap.put(".urls", "text/uri-list");
		mimeToSuffixMap.put(".ustar", "application/x-ustar");
		mimeToSuffixMap.put(".utz", "application/vnd.uiq.theme");
		mimeToSuffixMap.put(".uu", "text/x-uuencode");
		mimeToSuffixMap.put(".vcd", "application/x-cdlink");
		mimeToSuffixMap.put(".vcf", "text/x-vcard");
		mimeToSuffixMap.put(".vcg", "application/vnd.groove-vcard");
		mimeToSuffixMap.put(".vcs", "text/x-vcalendar");
		mimeToSuffixMap.put(".vcx", "application/vnd.vcx");
		mimeToSuffixMap.put(".vis", "application/vnd.visionary");
		mimeToSuffixMap.put(".viv", "video/vnd.vivo");
		mimeToSuffixMap.put(".vor", "application/vnd.stardivision.writer");
		mimeToSuffixMap.put(".vox", "application/x-authorware-bin");
		mimeToSuffixMap.put(".vrml", "model/vrml");
		mimeToSuffixMap.put(".vsd", "application/vnd.visio");
		mimeToSuffixMap.put(".vsf", "application/vnd.vsf");
		mimeToSuffixMap.put(".vss", "application/vnd.visio");
		mimeToSuffixMap.put(".vst", "application/vnd.visio");
		mimeToSuffixMap.put(".vsw", "application/vnd.visio");
		mimeToSuffixMap.put(".vtu", "model/vnd.vtu");
		mimeToSuffixMap.put(".vxml", "application/voicexml+xml");
		mimeToSuffixMap.put(".w3d", "application/x-director");
		mimeToSuffixMap.put(".wad", "application/x-doom");
		mimeToSuffixMap.put(".wav", "audio/x-wav");
		mimeToSuffixMap.put(".wax", "audio/x-ms-wax");
		mimeToSuffixMap.put(".wbmp", "image/vnd.wap.wbmp");
		mimeToSuffixMap.put(".wbs", "application/vnd.criticaltools.wbs+xml");
		mimeToSuffixMap.put(".wbxml", "application/vnd.wap.wbxml");
		mimeToSuffixMap.put(".wcm", "application/vnd.ms-works");
		mimeToSuffixMap.put(".wdb", "application/vnd.ms-works");
		mimeToSuffixMap.put(".wiz", "application/msword");
		mimeToSuffixMap.put(".wks", "application/vnd.ms-works");
		mimeToSuffixMap.put(".wm", "video/x-ms-wm");
		mimeToSuffixMap.put(".wma", "audio/x-ms-wma");
		mimeToSuffixMap.put(".wmd", "application/x-ms-wmd");
		mimeToSuffixMap.put(".wmf", "application/x-msmetafile");
		mimeToSuffixMap.put(".wml", "text/vnd.wap.wml");
		mimeToSuffixMap.put(".wmlc", "application/vnd.wap.wmlc");
		mimeToSuffixMap.put(".wmls", "text/vnd.wap.wmlscript");
		mimeToSuffixMap.put(".wmlsc", "application/vnd.wap.wmlscriptc");
		mimeToSuffixMap.put(".wmv", "video/x-ms-wmv");
		mimeToSuffixMap.put(".wmx", "video/x-ms-wmx");
		mimeToSuffixMap.put(".wmz", "application/x-ms-wmz");
		mimeToSuffixMap.put(".wpd", "application/vnd.wordperfect");
		mimeToSuffixMap.put(".wpl", "application/vnd.ms-wpl");
		mimeToSuffixMap.put(".wps", "application/vnd.ms-works");
		mimeToSuffixMap.put(".wqd", "application/vnd.wqd");
		mimeToSuffixMap.put(".wri", "application/x-mswrite");
		mimeToSuffixMap.put(".wrl", "model/vrml");
		mimeToSuffixMap.put(".wsdl", "application/wsdl+xml");
		mimeToSuffixMap.put(".wspolicy", "application/wspolicy+xml");
		mimeToSuffixMap.put(".wtb", "application/vnd.webturbo");
		mimeToSuffixMap.put(".wvx", "video/x-ms-wvx");
		mimeToSuffixMap.put(".x32", "application/x-authorware-bin");
		mimeToSuffixMap.put(".x3d", "application/vnd.hzn-3d-crossword");
		mimeToSuffixMap.put(".xap", "application/x-silverlight-app");
		mimeToSuffixMap.put(".xar", "application/vnd.xara");
		mimeToSuffixMap.put(".xbap", "application/x-ms-xbap");
		mimeToSuffixMap.put(".xbd", "application/vnd.fujixerox.docuworks.binder");
		mimeToSuffixMap.put(".xbm", "image/x-xbitmap");
		mimeToSuffixMap.put(".xdm", "application/vnd.syncml.dm+xml");
		mimeToSuffixMap.put(".xdp", "application/vnd.adobe.xdp+xml");
		mimeToSuffixMap.put(".xdw", "application/vnd.fujixerox.docuworks");
		mimeToSuffixMap.put(".xenc", "application/xenc+xml");
		mimeToSuffixMap.put(".xer", "application/patch-ops-error+xml");
		mimeToSuffixMap.put(".xfdf", "application/vnd.adobe.xfdf");
		mimeToSuffixMap.put(".xfdl", "application/vnd.xfdl");
		mimeToSuffixMap.put(".xht", "application/xhtml+xml");
		mimeToSuffixMap.put(".xhtml", "application/xhtml+xml");
		mimeToSuffixMap.put(".xhvml", "application/xv+xml");
		mimeToSuffixMap.put(".xif", "image/vnd.xiff");
		// ".xla", ".xlb", ".xlc", ".xlm", ".xls", ".xlt" and ".xlw" share
		// "application/vnd.ms-excel", so the reverse lookup of that type may return ".xlb" or
		// ".xlw" rather than ".xls".
		mimeToSuffixMap.put(".xla", "application/vnd.ms-excel");
		mimeToSuffixMap.put(".xlam", "application/vnd.ms-excel.addin.macroenabled.12");
		mimeToSuffixMap.put(".xlb", "application/vnd.ms-excel");
		mimeToSuffixMap.put(".xlc", "application/vnd.ms-excel");
		mimeToSuffixMap.put(".xlm", "application/vnd.ms-excel");
		mimeToSuffixMap.put(".xls", "application/vnd.ms-excel");
		mimeToSuffixMap.put(".xlsb", "application/vnd.ms-excel.sheet.binary.macroenabled.12");
		mimeToSuffixMap.put(".xlsm", "application/vnd.ms-excel.sheet.macroenabled.12");
		mimeToSuffixMap.put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		mimeToSuffixMap.put(".xlt", "application/vnd.ms-excel");
		mimeToSuffixMap.put(".xltm", "application/vnd.ms-excel.template.macroenabled.12");
		mimeToSuffixMap.put(".xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template");
		mimeToSuffixMap.put(".xlw", "application/vnd.ms-excel");
		mimeToSuffixMap.put(".xmf", "audio/mobile-xmf");
		// ".xml", ".xpdl" and ".xsl" share "application/xml", while ".xslt" has
		// "application/xslt+xml"; a reverse lookup of "application/xml" can thus return ".xsl".
		mimeToSuffixMap.put(".xml", "application/xml");
		mimeToSuffixMap.put(".xo", "application/vnd.olpc-sugar");
		mimeToSuffixMap.put(".xop", "application/xop+xml");
		mimeToSuffixMap.put(".xpdl", "application/xml");
		mimeToSuffixMap.put(".xpi", "application/x-xpinstall");
		mimeToSuffixMap.put(".xpm", "image/x-xpixmap");
		mimeToSuffixMap.put(".xpr", "application/vnd.is-xpr");
		mimeToSuffixMap.put(".xps", "application/vnd.ms-xpsdocument");
		mimeToSuffixMap.put(".xpw", "application/vnd.intercon.formnet");
		mimeToSuffixMap.put(".xpx", "application/vnd.intercon.formnet");
		mimeToSuffixMap.put(".xsl", "application/xml");
		mimeToSuffixMap.put(".xslt", "application/xslt+xml");
		mimeToSuffixMap.put(".xsm", "application/vnd.syncml+xml");
		mimeToSuffixMap.put(".xspf", "application/xspf+xml");
		mimeToSuffixMap.put(".xul", "application/vnd.mozilla.xul+xml");
		mimeToSuffixMap.put(".xvm", "application/xv+xml");
		mimeToSuffixMap.put(".xvml", "application/xv+xml");
		mimeToSuffixMap.put(".xwd", "image/x-xwindowdump");
		mimeToSuffixMap.put(".xyz", "chemical/x-xyz");
		mimeToSuffixMap.put(".zaz", "application/vnd.zzazz.deck+xml");
		// ".zip" is the only key with "application/zip", so getSuffixByMimeType("application/zip")
		// returns ".zip".
		mimeToSuffixMap.put(".zip", "application/zip");
		mimeToSuffixMap.put(".zir", "application/vnd.zul");
		mimeToSuffixMap.put(".zirz", "application/vnd.zul");
		mimeToSuffixMap.put(".zmm", "application/vnd.handheld-entertainment+xml");
		// Placed after the alphabetical run, yet it is found the same way as any other key, since
		// HashMap lookups ignore insertion order; getMimeTypeBySuffix(".3ga") returns "audio/mp4".
		mimeToSuffixMap.put(".3ga", "audio/mp4");
	}

	/**
	 * Forward lookup by exact key. Pass the suffix with its leading dot and in the case used in
	 * the table: ".pdf" yields "application/pdf", while "pdf", ".PDF" or "" yield "". A null
	 * argument also yields "", because HashMap accepts null in containsKey and the table holds no
	 * null key. The empty string is the miss sentinel here, unlike the reverse method's "unknow".
	 */
	public static String getMimeTypeBySuffix(String suffix)
	{
		// containsKey turns a miss into "" instead of the null that get alone would give; on a hit
		// the map is probed twice, once by containsKey and once by get, and the stored non-null
		// value is returned.
		return mimeToSuffixMap.containsKey(suffix) ? mimeToSuffixMap.get(suffix) : "";
	}

	/**
	 * Reverse lookup by exact value, costing a full pass over the table on every call because
	 * values are not indexed. Each key whose value equals mimeType is gathered, and the first
	 * gathered key, leading dot included, is returned; with no match the literal "unknow" comes
	 * back. A null mimeType matches nothing, because equals on a non-null String returns false for
	 * null, so it also yields "unknow".
	 */
	public static String getSuffixByMimeType(String mimeType)
	{

		// Raw List that receives matching keys in iterator order; only index 0 is read at the end,
		// so further matches are gathered but not returned.
		List all = new ArrayList();
		// entrySet is a view of the map rather than a separate copy, so the loop walks the live
		// table; nothing modifies the map during the walk, so no ConcurrentModificationException
		// arises from it.
		Set<Map.Entry<String, String>> set = mimeToSuffixMap.entrySet();
		Iterator<Map.Entry<String, String>> it = set.iterator();
		// The loop does not stop at the first match; every entry is visited, so a hit costs as
		// much as a miss.
		while (it.hasNext())
		{
			// The raw Map.Entry gives getKey and getValue the static type Object, but the runtime
			// objects are still Strings, so the equals call below compares text.
			Map.Entry entry = it.next();
			// equals is called on the stored value, not on the argument, so a null mimeType cannot
			// throw here and simply never matches. The comparison is exact and case-sensitive:
			// "image/JPEG", "image/jpeg; charset=x" or a value with surrounding spaces does not
			// match "image/jpeg".
			if (entry.getValue().equals(mimeType))
			{
				// The key is the suffix string with its leading dot, for example ".png" for
				// "image/png"; the toString call at the return gives that same text back.
				Object key = entry.getKey();
				// Appending keeps iterator order, so index 0 is the earliest match in HashMap
				// iteration order, which is unspecified and can change when entries are added or
				// removed in the static block.
				all.add(key);
			}
		}

		// Several suffixes may share a MIME type; the first one found is returned.
		return (all != null && all.size() > 0) ? all.get(0).toString() : "unknow";
	}
}
