/*
 * Part of the replacement server for the Petster app's backend: forums, topics and posts.
 * Tables: forum (seeded: ID, Title, Description); topic (ForumID, MemberID, Title, Enabled, ViewCount,
 * DatePosted); post (TopicID, MemberID, Subject, Message, PostNumber, DatePosted). A topic's first post
 * carries its message; only enabled topics are listed in their forum.
 */
package petster.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import petster.server.PetsterServer.Reply;

class ForumApi {

	static void register(PetsterServer server) {
		final Store store = server.store;
		// GET forum?page=N: {Count, Content[ID, Title, TopicCount, TotalPostCount, Description]}.
		server.route("forum", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> forum : store.all("forum")) {
				int posts = 0;
				List<Map<String, Object>> topics = store.where("topic", "ForumID", forum.get("ID"), "Enabled", "1");
				for (Map<String, Object> topic : topics) {
					posts += store.where("post", "TopicID", topic.get("ID")).size();
				}
				rows.add(Store.row("ID", forum.get("ID"), "Title", forum.get("Title"), "TopicCount",
						String.valueOf(topics.size()), "TotalPostCount", String.valueOf(posts),
						"Description", forum.get("Description")));
			}
			return Reply.list(rows, r.param("page"));
		});
		// GET forumtopic/index/{forumID}?page=N: the forum's enabled topics, newest first.
		server.route("forumtopic/index", r -> {
			if (store.get("forum", r.rest) == null) {
				return Reply.error(404, "Forum not found.");
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : PetsterServer.newestFirst(store.where("topic", "ForumID", r.rest,
					"Enabled", "1"))) {
				rows.add(Store.row("ID", t.get("ID"), "Title", t.get("Title"), "ViewCount", t.get("ViewCount"),
						"ReplyCount", String.valueOf(store.where("post", "TopicID", t.get("ID")).size() - 1),
						"MemberID", username(store, t.get("MemberID")), "DatePosted", t.get("DatePosted")));
			}
			return Reply.list(rows, r.param("page"));
		});
		// POST forumtopic/addprocess {MemberID, ForumID, Title, Message}: the topic and its first post.
		server.route("forumtopic/addprocess", r -> {
			if (store.get("member", r.text("MemberID")) == null) {
				return Reply.error(401, "Please log in first.");
			}
			if (store.get("forum", r.text("ForumID")) == null) {
				return Reply.error(404, "Forum not found.");
			}
			if (r.text("Title").trim().isEmpty() || r.text("Message").trim().isEmpty()) {
				return Reply.error(400, "Title and message are required.");
			}
			String topicID = store.insert("topic", "ForumID", r.text("ForumID"), "MemberID", r.text("MemberID"),
					"Title", r.text("Title"), "Enabled", "1", "ViewCount", "0", "DatePosted", now());
			addPost(store, topicID, r.text("MemberID"), r.text("Title"), r.text("Message"));
			return Reply.status("Your topic has been posted.");
		});
		// POST forumtopic/editprocess/{topicID} {MemberID, Title, Enabled}: by the topic's starter only.
		server.route("forumtopic/editprocess", r -> {
			Map<String, Object> topic = store.get("topic", r.rest);
			if (topic == null) {
				return Reply.error(404, "Topic not found.");
			}
			if (!r.text("MemberID").equals(topic.get("MemberID"))) {
				return Reply.error(403, "Only the topic's starter can edit it.");
			}
			if (r.text("Title").trim().isEmpty()) {
				return Reply.error(400, "Title is required.");
			}
			topic.put("Title", r.text("Title"));
			topic.put("Enabled", "1".equals(r.text("Enabled")) ? "1" : "0");
			return Reply.status("Topic updated.");
		});
		// GET forumtopic/memberindex?page=N&MemberID=: the topics a member started, newest first.
		server.route("forumtopic/memberindex", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : PetsterServer.newestFirst(store.where("topic", "MemberID",
					r.text("MemberID")))) {
				Map<String, Object> forum = store.get("forum", String.valueOf(t.get("ForumID")));
				rows.add(Store.row("ID", t.get("ID"), "Title", t.get("Title"), "DatePosted", t.get("DatePosted"),
						"ForumID", forum == null ? "" : forum.get("Title"), "EnabledID", t.get("Enabled"),
						"ViewCount", t.get("ViewCount")));
			}
			return Reply.list(rows, r.param("page"));
		});
		// GET forumpost/index/{topicID}?page=N: {Count, ForumTopicTitle, Content[posts by PostNumber]}; a view.
		server.route("forumpost/index", r -> {
			Map<String, Object> topic = store.get("topic", r.rest);
			if (topic == null) {
				return Reply.error(404, "Topic not found.");
			}
			topic.put("ViewCount", String.valueOf(Integer.parseInt(String.valueOf(topic.get("ViewCount"))) + 1));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : posts(store, r.rest)) {
				rows.add(Store.row("ID", p.get("ID"), "Subject", p.get("Subject"), "Message", p.get("Message"),
						"Username", username(store, p.get("MemberID")), "DatePosted", p.get("DatePosted"),
						"PostNumber", p.get("PostNumber"), "UserID", p.get("MemberID")));
			}
			return new Reply(200, PetsterServer.listJson(rows, r.param("page")).put("ForumTopicTitle", topic.get("Title")));
		});
		// GET forumpost/author/{topicID}: the topic's first post, the poster's id as MemberID.
		server.route("forumpost/author", r -> {
			List<Map<String, Object>> posts = posts(store, r.rest);
			if (posts.isEmpty()) {
				return Reply.error(404, "Topic not found.");
			}
			Map<String, Object> p = posts.get(0);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			rows.add(Store.row("ID", p.get("ID"), "Subject", p.get("Subject"), "Message", p.get("Message"),
					"Username", username(store, p.get("MemberID")), "PostNumber", p.get("PostNumber"),
					"DatePosted", p.get("DatePosted"), "MemberID", p.get("MemberID")));
			return Reply.list(rows, null);
		});
		// POST forumpost/addprocess {MemberID, TopicID, Subject, Message}: a reply numbered after the last.
		server.route("forumpost/addprocess", r -> {
			if (store.get("member", r.text("MemberID")) == null) {
				return Reply.error(401, "Please log in first.");
			}
			if (store.get("topic", r.text("TopicID")) == null) {
				return Reply.error(404, "Topic not found.");
			}
			if (r.text("Message").trim().isEmpty()) {
				return Reply.error(400, "Message is required.");
			}
			addPost(store, r.text("TopicID"), r.text("MemberID"), r.text("Subject"), r.text("Message"));
			return Reply.status("Your reply has been posted.");
		});
		// POST forumpost/editprocess/{postID} {MemberID, Message}: by the post's author only.
		server.route("forumpost/editprocess", r -> {
			Map<String, Object> post = store.get("post", r.rest);
			if (post == null) {
				return Reply.error(404, "Post not found.");
			}
			if (!r.text("MemberID").equals(post.get("MemberID"))) {
				return Reply.error(403, "You can only edit your own posts.");
			}
			if (r.text("Message").trim().isEmpty()) {
				return Reply.error(400, "Message is required.");
			}
			post.put("Message", r.text("Message"));
			return Reply.status("Your post has been updated.");
		});
		// GET forumpost/memberindex?page=N&MemberID=: a member's posts, newest first, with their topic.
		server.route("forumpost/memberindex", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : PetsterServer.newestFirst(store.where("post", "MemberID",
					r.text("MemberID")))) {
				Map<String, Object> topic = store.get("topic", String.valueOf(p.get("TopicID")));
				rows.add(Store.row("ID", p.get("ID"), "TopicID", p.get("TopicID"), "Subject", p.get("Subject"),
						"Message", p.get("Message"), "Topic", topic.get("Title"), "Status",
						"1".equals(topic.get("Enabled")) ? "Enabled" : "Disabled", "DatePosted", p.get("DatePosted")));
			}
			return Reply.list(rows, r.param("page"));
		});
	}

	/** A topic's posts in PostNumber order. */
	static List<Map<String, Object>> posts(Store store, String topicID) {
		List<Map<String, Object>> posts = store.where("post", "TopicID", topicID);
		Collections.sort(posts, (a, b) -> Integer.compare(Integer.parseInt(String.valueOf(a.get("PostNumber"))),
				Integer.parseInt(String.valueOf(b.get("PostNumber")))));
		return posts;
	}

	static void addPost(Store store, String topicID, String memberID, String subject, String message) {
		List<Map<String, Object>> posts = posts(store, topicID);
		int number = posts.isEmpty() ? 1
				: Integer.parseInt(String.valueOf(posts.get(posts.size() - 1).get("PostNumber"))) + 1;
		store.insert("post", "TopicID", topicID, "MemberID", memberID, "Subject", subject, "Message", message,
				"PostNumber", String.valueOf(number), "DatePosted", now());
	}

	static Object username(Store store, Object memberID) {
		Map<String, Object> member = store.get("member", String.valueOf(memberID));
		return member == null ? "" : member.get("Username");
	}

	static String now() {
		return new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date());
	}
}
