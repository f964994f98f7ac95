/* Stand-in for the app's backend server: problem reports (the report form's bike and category
 * lists, sending a report, my reports, a report's chat and adding to it). A report keeps its
 * messages; a support agent's reply (addAgentReply, for tests) also notifies the reporter (type 9). */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stubserver.State.byId;
import static stubserver.StubServer.map;

public class ProblemRoutes {
    /** problemStatuses ids. */
    static final int OPEN = 1, IN_PROGRESS = 2;

    static void register(StubServer s) {
        s.register("/bike/mobile_mybike/list", c -> {
            List<Object> list = new ArrayList<>();
            for (State.Bike b : c.state().bikesOf(c.requireUser().username)) list.add(c.state().bikeInfo(b));
            return c.ok(map("listBike", list));
        });
        s.register("/bike/mobile_mybike/problem_category/list", c -> { c.requireUser(); return c.ok(map("list", c.state().problemCategories)); });
        s.register("/bike/mobile_mybike/problem/add", ProblemRoutes::add);
        s.register("/mobile/problem/list", ProblemRoutes::list);
        s.register("/mobile/problem/detail/list", ProblemRoutes::messages);
        s.register("/mobile/problem/add-message", c -> {
            State.Problem p = problem(c);
            String text = c.str("message");
            if (text == null || text.trim().isEmpty()) return c.fail("Message is required");
            State.User u = c.requireUser();
            return c.ok("Message sent", messageJson(c.state(), p, c.state().addMessage(p, u.id, u.fullName, text.trim())));
        });
    }

    /**
     * For tests: a support agent (the report's admin, else the first seeded one) replies on a report.
     * The report becomes In Progress if it was Open, and the reporter gets a type-9 notification.
     */
    public static State.Message addAgentReply(StubServer s, long problemId, String text) {
        State st = s.state();
        State.Problem p = st.problems.get(problemId);
        JsonObject admin = admin(st, p);
        if (admin == null && st.admins.size() > 0) admin = st.admins.get(0).getAsJsonObject();
        if (admin != null) p.adminId = admin.get("id").getAsInt();
        State.Message m = admin == null ? st.addMessage(p, 0, "Customer Service", text)
                : st.addMessage(p, p.adminId, admin.get("name").getAsString(), text);
        if (p.statusId == OPEN) p.statusId = IN_PROGRESS;
        State.Alert a = new State.Alert();
        a.id = st.nextId(); a.typeId = 9; a.username = p.username; a.bikeId = p.bikeId; a.refId = (int) p.id; a.time = m.created;
        st.alerts.add(a);
        return m;
    }

    static JsonObject admin(State st, State.Problem p) { return p.adminId == null ? null : byId(st.admins, "id", p.adminId); }

    /** The report named by problem_id, if it is the session user's. */
    static State.Problem problem(Call c) {
        String user = c.requireUser().username;
        Long id = c.lng("problem_id");
        State.Problem p = id == null ? null : c.state().problems.get(id);
        if (p == null || !p.username.equals(user)) throw c.failure("Report not found");
        return p;
    }

    /** {bike_id, problem_category_id, message}. */
    static Object add(Call c) {
        State st = c.state();
        State.User u = c.requireUser();
        State.Bike b = c.bike(c.integer("bike_id"));
        Integer category = c.integer("problem_category_id");
        String text = c.str("message");
        if (category == null || byId(st.problemCategories, "id", category) == null) return c.fail("Choose a problem category");
        if (text == null || text.trim().isEmpty()) return c.fail("Describe the problem");
        State.Problem p = new State.Problem();
        p.id = st.nextId(); p.username = u.username; p.bikeId = b.id; p.categoryId = category; p.statusId = OPEN;
        p.message = text.trim(); p.created = st.now();
        st.addMessage(p, u.id, u.fullName, p.message);
        st.problems.put(p.id, p);
        return c.ok("Report sent", problemJson(st, p));
    }

    /** A report in the app's Problem shape. */
    static Map<String, Object> problemJson(State st, State.Problem p) {
        State.User u = st.users.get(p.username);
        State.Bike b = st.bikes.get(p.bikeId);
        JsonObject admin = admin(st, p);
        return map("id", p.id, "userId", u.id, "userFullname", u.fullName, "bikeId", p.bikeId,
                "bikeName", b == null ? "" : b.name, "bikeBrandName", b == null ? "" : st.brandName(b),
                "bikeModelName", b == null ? "" : st.modelName(b), "bikePlateNo", b == null ? "" : b.plate,
                "message", p.message, "dateCreated", p.created, "lastUpdated", p.updated, "dateClosed", p.closed,
                "adminId", p.adminId, "adminName", admin == null ? null : admin.get("name").getAsString(),
                "tbProblemCategory", byId(st.problemCategories, "id", p.categoryId),
                "tbProblemStatus", byId(st.problemStatuses, "id", p.statusId));
    }

    /** {search, start, length}: my reports, newest first; a non-blank search matches text, category or bike. */
    static Object list(Call c) {
        State st = c.state();
        String user = c.requireUser().username, search = c.str("search") == null ? "" : c.str("search").trim().toLowerCase();
        List<Map<String, Object>> all = st.problems.values().stream().filter(p -> p.username.equals(user))
                .sorted(Comparator.comparingLong((State.Problem p) -> p.created).reversed())
                .map(p -> problemJson(st, p)).filter(m -> search.isEmpty()
                        || (m.get("message") + " " + m.get("bikeName") + " " + ((JsonObject) m.get("tbProblemCategory")).get("name").getAsString())
                        .toLowerCase().contains(search))
                .collect(Collectors.toList());
        return c.ok(map("list", ServiceRoutes.page(all, c), "totalRecords", all.size()));
    }

    /** {problem_id, start, length}: the report's messages, newest first (the app reverses each page). */
    static Object messages(Call c) {
        State st = c.state();
        State.Problem p = problem(c);
        List<State.Message> all = new ArrayList<>(p.messages);
        all.sort(Comparator.comparingLong((State.Message m) -> m.created).thenComparingInt(m -> m.id).reversed());
        List<Object> list = new ArrayList<>();
        for (State.Message m : ServiceRoutes.page(all, c)) list.add(messageJson(st, p, m));
        return c.ok(list);
    }

    /** A message in the app's ProblemDetailChat shape. */
    static Map<String, Object> messageJson(State st, State.Problem p, State.Message m) {
        State.Bike b = st.bikes.get(p.bikeId);
        return map("id", m.id, "problemId", p.id, "message", m.message, "userId", m.userId, "userFullname", m.userFullname,
                "dateCreated", m.created, "bikeName", b == null ? "" : b.name, "bikeBrandName", b == null ? "" : st.brandName(b),
                "bikeModelName", b == null ? "" : st.modelName(b), "bikeYearl", b == null ? "" : b.year);
    }

    /** The "object" of a type-9 notification: who replied, when, and what the chat screen needs to open. */
    static Map<String, Object> replyObject(State st, State.Problem p, long at, String resources) {
        State.User u = st.users.get(p.username);
        State.Bike b = st.bikes.get(p.bikeId);
        JsonObject admin = admin(st, p);
        return map("id", p.id, "adminName", admin == null ? "Customer Service" : admin.get("name").getAsString(),
                "adminAvatar", admin == null ? "" : resources + admin.get("avatar").getAsString(), "updatedDate", at,
                "userId", u.id, "userFullname", u.fullName, "bikeName", b == null ? "" : b.name);
    }
}
