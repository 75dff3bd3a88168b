/*
 * Loads the bundled team and image catalogues from XML assets into model lists. Both parsers build
 * a DOM, close the asset stream before walking the tree, log any IO, SAX or parser-configuration
 * failure and return the list as it stands. parseTeam reads children by position rather than by
 * tag name, relying on getElementsByNodeList to drop whitespace text nodes so the indices stay
 * fixed. Image attributes pass through getAttrValue, which converts text to Traditional Chinese
 * when the default locale seen at class load is zh_TW.
 */
package com.tordevia.lol.parse;

import android.content.Context;

import com.tordevia.core.log.Logger;
import com.tordevia.lol.po.POImage;
import com.tordevia.lol.po.POTeam;
import com.tordevia.lol.po.POTeamMember;
import com.spreada.utils.chinese.ZHConverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ParseXml {

	/**
	 * Set once when the class loads; a locale change while the app runs is not picked up.
	 */
	private static boolean mLanguageZhTW = false;

	static {
		mLanguageZhTW = "zh_TW".equals(Locale.getDefault().toString());
	}

	/**
	 * Returns list of <code>Node</code> objects contained in given
	 * <code>NodeList</code>. Ignores nodes that are not of
	 * <code>ELEMENT_NODE</code> type.
	 * 
	 * @param nodeList
	 * @return list of <code>Node</code> objects
	 */
	private static ArrayList<Node> getElementsByNodeList(NodeList nodeList) {
		// Text, comment and other non-element children are skipped, so for <a> <b/> <c/> </a> the
		// result holds b at index 0 and c at index 1.
		ArrayList<Node> list = new ArrayList<Node>();
		for (int i = 0, len = nodeList.getLength(); i < len; i++) {
			if (nodeList.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			list.add(nodeList.item(i));
		}
		return list;
	}

	public static ArrayList<POTeam> parseTeam(Context context) {
		ArrayList<POTeam> list = new ArrayList<POTeam>(100);
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The finally closes the stream even when parse throws, and the exception then reaches
			// the outer catch.
			InputStream in = context.getResources().getAssets().open("xml/team.xml");
			Document doc;
			try {
				doc = db.parse(in);
			} finally {
				in.close();
			}
			Element root = doc.getDocumentElement();
			// Iterate dic elements
			for (Node nodeDic : getElementsByNodeList(root.getChildNodes())) {
				// Iterate entries
				ArrayList<Node> nodeTeamList = getElementsByNodeList(nodeDic.getChildNodes());
				// Only entries with exactly six element children are read, using odd indices 1, 3
				// and 5 as name, replays URL and member list; any other entry is skipped whole.
				if (nodeTeamList.size() != 6) {
					continue;
				}

				POTeam team = new POTeam();
				// Team name
				team.name = nodeTeamList.get(1).getFirstChild().getNodeValue();
				// Team replays
				if (nodeTeamList.get(3).hasChildNodes()) {
					team.replays_url = nodeTeamList.get(3).getFirstChild().getNodeValue();
				}
				// Member
				ArrayList<Node> nodeMemberDic = getElementsByNodeList(nodeTeamList.get(5).getChildNodes());
				for (Node nodeMember : nodeMemberDic) {
					ArrayList<Node> nodeMemberList = getElementsByNodeList(nodeMember.getChildNodes());
					// A member needs at least ten element children, with values at odd indices 1
					// to 9; shorter members are dropped silently.
					if (nodeMemberList.size() < 10) {
						continue;
					}
					POTeamMember m = new POTeamMember();
					m.name = nodeMemberList.get(1).getFirstChild().getNodeValue();
					if (nodeMemberList.get(3).hasChildNodes()) {
						m.real_name = nodeMemberList.get(3).getFirstChild().getNodeValue();
					}
					if (nodeMemberList.get(5).hasChildNodes()) {
						m.qq_weibo_id = nodeMemberList.get(5).getFirstChild().getNodeValue();
						// Index 5 fills qq_weibo_id, or sina_weibo_id instead when the element at
						// index 4 reads "sina_weibo_id".
						if ("sina_weibo_id".equals(nodeMemberList.get(4).getFirstChild().getNodeValue())) {
							m.sina_weibo_id = m.qq_weibo_id;
							m.qq_weibo_id = "";
						}
					}
					if (nodeMemberList.get(7).hasChildNodes()) {
						m.duowan_rank_id = nodeMemberList.get(7).getFirstChild().getNodeValue();
					}
					if (nodeMemberList.get(9).hasChildNodes()) {
						m.replays_id = nodeMemberList.get(9).getFirstChild().getNodeValue();
					}
					// 检查是否为队员信息
					if (nodeMemberList.size() >= 12) {
						m.isTeam = true;
					}

					team.member.add(POTeamMember.toLocale(m));
				}
				// The first kept member gets teamBegin and the team name, and the last gets
				// teamEnd; with one member both flags sit on the same entry, and a team with no
				// members is still added without flags.
				if (team.member.size() >= 1) {
					team.member.get(0).teamBegin = true;
					team.member.get(0).teamName = team.name;
					team.member.get(team.member.size() - 1).teamEnd = true;
				}
				list.add(POTeam.toLocale(team));
			}
		} catch (IOException e) {
			Logger.e(e);
		} catch (SAXException e) {
			Logger.e(e);
		} catch (ParserConfigurationException e) {
			Logger.e(e);
		}
		// On failure, the teams read so far are returned after logging.
		return list;
	}

	public static ArrayList<POImage> parseImages(Context context) {
		ArrayList<POImage> list = new ArrayList<POImage>(200);
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream in = context.getResources().getAssets().open("xml/images.xml");
			Document d;
			try {
				d = db.parse(in);
			} finally {
				in.close();
			}
			Element root = d.getDocumentElement();

			// Matches "image" elements at any depth under the root, in document order.
			NodeList nodes = root.getElementsByTagName("image");

			for (int i = 0, len = nodes.getLength(); i < len; i++) {
				Node node = nodes.item(i);
				NamedNodeMap attrs = node.getAttributes();
				POImage item = new POImage();
				item.src = getAttrValue(attrs, "src");
				item.name = getAttrValue(attrs, "name");
				item.namecn = getAttrValue(attrs, "namecn");
				item.title = getAttrValue(attrs, "title");
				item.title2 = getAttrValue(attrs, "title2");
				item.title3 = getAttrValue(attrs, "title3");
				list.add(item);
			}
		} catch (IOException e) {
			Logger.e(e);
		} catch (SAXException e) {
			Logger.e(e);
		} catch (ParserConfigurationException e) {
			Logger.e(e);
		}
		// Every caught exception here comes from building the parser or from opening, parsing or
		// closing the asset before the loop, so a failure returns an empty list.
		return list;
	}

	/**
	 * A missing attribute yields "" rather than null; under zh_TW, found values are converted to
	 * Traditional Chinese.
	 */
	private static String getAttrValue(NamedNodeMap attrs, String attrName) {
		Node item = attrs.getNamedItem(attrName);
		String s = "";
		if (item != null) {
			s = item.getNodeValue();
			if (mLanguageZhTW) {
				s = ZHConverter.convert(s, ZHConverter.TRADITIONAL);
			}
		}
		return s;
	}
}
