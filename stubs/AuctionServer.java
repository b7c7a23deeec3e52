// STAND-IN: the auction server the MIDlet talks to cannot be had, so this small replacement answers
// its requests (the wire protocol of shared/DESIGN.md section 6) over the users and items in
// stubs/auction-data.txt, kept in memory. It grants no licence (licenseType -99).
// Run: java stubs/AuctionServer.java [port] [data folder]   (defaults: 8080, stubs)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AuctionServer {
    static class User {
        String name, password, phone = "";
        int feedback, stars, alerts = 0;
        Set<Long> watching = new LinkedHashSet<>();
    }

    static class Item {
        long id, end;
        String seller, title, currency, description, buyer;
        int category, type, start, buyNow, quantity, sold, price, shipStatus, route, shipAmount, shipUpper, insurance, insuranceAmount;
        boolean picture;
        String payment;
        Map<String, Integer> bids = new LinkedHashMap<>();   // bidder -> max bid, in bid order
        String highBidder;
        int bidCount;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<Long, Item> items = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final List<String[]> terms = new ArrayList<>();
    final Path folder;

    AuctionServer(Path folder) throws IOException {
        this.folder = folder;
        long now = System.currentTimeMillis();
        for (String line : Files.readAllLines(folder.resolve("auction-data.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "user" -> {
                    User u = new User();
                    u.name = f[1]; u.password = f[2]; u.feedback = Integer.parseInt(f[3]); u.stars = Integer.parseInt(f[4]);
                    users.put(u.name, u);
                }
                case "terms" -> terms.add(new String[] {f[1], f[2]});
                case "watch" -> Arrays.stream(f[2].split(",")).forEach(id -> users.get(f[1]).watching.add(Long.parseLong(id)));
                case "item" -> {
                    Item i = new Item();
                    i.id = Long.parseLong(f[1]); i.seller = f[2]; i.category = Integer.parseInt(f[3]); i.type = Integer.parseInt(f[4]);
                    i.title = f[5]; i.currency = f[6]; i.start = Integer.parseInt(f[7]); i.buyNow = Integer.parseInt(f[8]);
                    i.quantity = Integer.parseInt(f[9]); i.end = now + Long.parseLong(f[10]) * 60000L;
                    i.picture = f[11].equals("yes"); i.payment = f[12];
                    int[] s = Arrays.stream(f[13].split(",")).mapToInt(Integer::parseInt).toArray();
                    i.shipStatus = s[0]; i.route = s[1]; i.shipAmount = s[2]; i.shipUpper = s[3]; i.insurance = s[4]; i.insuranceAmount = s[5];
                    i.price = i.start;
                    if (!f[14].isEmpty()) {
                        for (String bid : f[14].split(",")) {
                            String[] b = bid.split(":");
                            placeBid(i, b[0], Integer.parseInt(b[1]));
                        }
                    }
                    i.description = f[15];
                    items.put(i.id, i);
                }
                default -> throw new IOException("unknown line: " + line);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        AuctionServer server = new AuctionServer(Path.of(args.length > 1 ? args[1] : "stubs"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("auction stand-in listening on http://localhost:" + port + "/");
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String cmd = ex.getRequestURI().getPath().replace("/", "");
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            answer(cmd, q, out);
        } catch (Refusal r) {
            bytes.reset();
            out.writeByte(1);
            out.writeUTF(r.getMessage());
        }
        byte[] body = bytes.toByteArray();
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static class Refusal extends RuntimeException {
        Refusal(String message) { super(message); }
    }

    void answer(String cmd, Map<String, String> q, DataOutputStream out) throws IOException {
        User user = users.get(tokens.get(q.getOrDefault("token", "")));
        out.writeByte(0);
        switch (cmd) {
            case "hello" -> {
                out.writeUTF(UUID.randomUUID().toString());
                out.writeInt(-99);
                out.writeLong(-99);
                out.writeBoolean(true);
                out.writeBoolean(true);
                out.writeBoolean(true);
                out.writeByte(terms.size());
                for (String[] t : terms) { out.writeUTF(t[0]); out.writeUTF(t[1]); }
            }
            case "images" -> {
                out.writeInt(14);
                for (int group = 0; group < 14; group++) {
                    byte[] png = Files.readAllBytes(folder.resolve("images/fs_" + group + ".png"));
                    out.writeInt(group);
                    out.writeInt(png.length);
                    out.write(png);
                }
            }
            case "signin" -> {
                User u = users.get(q.getOrDefault("user", ""));
                if (u == null || !u.password.equals(decrypt(q.getOrDefault("pass", ""))))
                    throw new Refusal("The user ID or password is not correct.");
                String token = UUID.randomUUID().toString();
                tokens.put(token, u.name);
                out.writeUTF(token);
                writeRow(out, u);
            }
            case "mylists" -> {
                User u = signedIn(user);
                writeRow(out, u);
                long now = System.currentTimeMillis();
                List<Item> all = new ArrayList<>(items.values());
                writeList(out, u, all.stream().filter(i -> i.end > now && i.bids.containsKey(u.name)).toList());
                writeList(out, u, all.stream().filter(i -> i.end <= now && u.name.equals(i.highBidder) || u.name.equals(i.buyer)).toList());
                writeList(out, u, all.stream().filter(i -> i.end <= now && i.bids.containsKey(u.name) && !u.name.equals(i.highBidder)).toList());
                writeList(out, u, all.stream().filter(i -> i.end > now && i.seller.equals(u.name)).toList());
                writeList(out, u, all.stream().filter(i -> i.end <= now && i.seller.equals(u.name) && (i.bidCount > 0 || i.sold > 0)).toList());
                writeList(out, u, all.stream().filter(i -> i.end <= now && i.seller.equals(u.name) && i.bidCount == 0 && i.sold == 0).toList());
                writeList(out, u, u.watching.stream().map(items::get).toList());
            }
            case "search", "hot" -> {
                List<Item> found;
                if (cmd.equals("search")) {
                    String term = q.getOrDefault("q", "").trim().toLowerCase();
                    if (term.isEmpty()) throw new Refusal("Please enter a search term.");
                    Comparator<Item> byPrice = Comparator.comparingInt(i -> i.price);
                    found = items.values().stream().filter(i -> i.title.toLowerCase().contains(term))
                        .sorted("1".equals(q.get("sort")) ? byPrice.reversed() : byPrice).toList();
                } else {
                    int cat = Integer.parseInt(q.getOrDefault("cat", "0"));
                    found = items.values().stream().filter(i -> i.category == cat && i.end > System.currentTimeMillis())
                        .sorted(Comparator.comparingInt((Item i) -> i.bidCount).reversed()).toList();
                }
                int start = Math.min(Integer.parseInt(q.getOrDefault("start", "0")), found.size());
                int count = Integer.parseInt(q.getOrDefault("count", "20"));
                out.writeInt(found.size());
                writeList(out, user, found.subList(start, Math.min(found.size(), start + count)));
            }
            case "pricecheck" -> {
                String term = q.getOrDefault("q", "").trim().toLowerCase();
                if (term.isEmpty()) throw new Refusal("Please enter a search term.");
                List<Item> found = items.values().stream().filter(i -> i.title.toLowerCase().contains(term))
                    .sorted(Comparator.comparingInt(i -> i.price)).limit(127).toList();
                int n = found.size();
                out.writeInt(n);
                out.writeInt(n == 0 ? 0 : found.get(n - 1).price);
                out.writeInt(n == 0 ? 0 : n % 2 == 1 ? found.get(n / 2).price : (found.get(n / 2 - 1).price + found.get(n / 2).price) / 2);
                out.writeInt(n == 0 ? 0 : found.get(0).price);
                out.writeUTF(n == 0 ? "USD" : found.get(0).currency);
                out.writeUTF(n == 0 ? "No items matched." : "Prices of " + n + " matching items.");
                writeList(out, user, found);
            }
            case "item" -> writeItem(out, user, item(q));
            case "picture" -> {
                Item i = item(q);
                byte[] png = i.picture ? Files.readAllBytes(folder.resolve("images/picture.png")) : new byte[0];
                out.writeInt(png.length);
                out.write(png);
            }
            case "bid" -> {
                User u = signedIn(user);
                Item i = running(item(q));
                int amount = Integer.parseInt(q.getOrDefault("amount", "0"));
                if (i.type != 1 && i.type != 2) throw new Refusal("This item takes no bids.");
                if (amount < minimumBid(i)) throw new Refusal("Your bid is below the minimum bid of " + money(i, minimumBid(i)) + ".");
                placeBid(i, u.name, amount);
                out.writeUTF("Your bid of " + money(i, amount) + " was placed. You are the high bidder.");
                writeItem(out, u, i);
            }
            case "buy" -> {
                User u = signedIn(user);
                Item i = running(item(q));
                if (!(i.type == 7 || i.type == 9 || i.type == 1 && i.buyNow > 0 && i.bidCount == 0)) throw new Refusal("This item cannot be bought now.");
                i.price = i.type == 1 ? i.buyNow : i.price;
                i.sold++;
                i.buyer = u.name;
                if (i.type == 1 || i.sold >= i.quantity) i.end = System.currentTimeMillis();
                out.writeUTF("You bought this item for " + money(i, i.price) + ".");
                writeItem(out, u, i);
            }
            case "watch" -> {
                User u = signedIn(user);
                Item i = item(q);
                u.watching.add(i.id);
                out.writeUTF("The item is now in your watching list.");
            }
            case "alerts" -> {
                User u = signedIn(user);
                if ("1".equals(q.get("on"))) {
                    String phone = q.getOrDefault("phone", "").trim();
                    if (!phone.matches("\\+?[0-9]{6,15}")) throw new Refusal("Please enter a valid mobile number.");
                    u.phone = phone;
                    u.alerts = 1;
                    out.writeUTF("Alerts will be sent to " + phone + ".");
                } else {
                    u.alerts = 0;
                    out.writeUTF("Alerts are turned off.");
                }
                out.writeInt(u.alerts);
            }
            default -> throw new Refusal("Unknown request.");
        }
    }

    static String decrypt(String token) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(token)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    User signedIn(User u) {
        if (u == null) throw new Refusal("Please sign in first.");
        return u;
    }

    Item item(Map<String, String> q) {
        Item i = items.get(Long.parseLong(q.getOrDefault("id", "0")));
        if (i == null) throw new Refusal("No such item.");
        return i;
    }

    Item running(Item i) {
        if (i.end <= System.currentTimeMillis()) throw new Refusal("This listing has ended.");
        return i;
    }

    // a bid at or above the minimum becomes the price and its bidder the high bidder
    static void placeBid(Item i, String bidder, int amount) {
        i.bids.merge(bidder, amount, Math::max);
        i.bidCount++;
        i.highBidder = bidder;
        i.price = amount;
    }

    static int minimumBid(Item i) {
        return i.bidCount == 0 ? i.start : i.price + 100;
    }

    static String money(Item i, int cents) {
        return String.format("%s %d.%02d", i.currency, cents / 100, cents % 100);
    }

    // the list column takes "4d 3h", "13h" or "57m"; under a day the detail shows "13h 57m"
    static String left(long ms, boolean hours) {
        long m = ms / 60000, d = m / 1440, h = m / 60 % 24;
        if (d > 0) return d + "d " + h + "h";
        if (h == 0) return (m % 60) + "m";
        return hours ? h + "h " + (m % 60) + "m" : h + "h";
    }

    void writeRow(DataOutputStream out, User u) throws IOException {
        out.writeUTF(u.name);
        out.writeInt(u.feedback);
        out.writeInt(u.stars);
        out.writeInt(0);
        out.writeByte(0);
        out.writeInt(u.alerts);
        out.writeLong(0);
    }

    void writeList(DataOutputStream out, User viewer, List<Item> list) throws IOException {
        out.writeByte(list.size());
        for (Item i : list) writeItem(out, viewer, i);
    }

    void writeItem(DataOutputStream out, User viewer, Item i) throws IOException {
        long now = System.currentTimeMillis();
        boolean auction = i.type == 1 || i.type == 2;
        boolean ended = i.end <= now;
        out.writeLong(i.id);
        out.writeUTF(i.title);
        out.writeInt(i.price);
        out.writeInt(i.type == 1 && i.buyNow > 0 ? i.buyNow : -99);
        out.writeInt(auction ? minimumBid(i) : -99);
        out.writeInt(auction ? -99 : i.price);
        out.writeInt(auction ? i.bidCount : -99);
        out.writeInt(viewer != null && i.bids.containsKey(viewer.name) ? i.bids.get(viewer.name) : -99);
        out.writeInt(ended && (i.bidCount > 0 || i.sold > 0) ? i.price : -99);
        out.writeInt(i.quantity);
        out.writeInt(i.sold);
        out.writeUTF(i.currency);
        out.writeLong(i.end);
        out.writeUTF(ended ? "Ended" : left(i.end - now, false));
        out.writeUTF(ended ? "Ended" : left(i.end - now, true));
        out.writeUTF(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(i.end)));
        out.writeByte(1);
        writeRow(out, users.get(i.seller));
        if (i.highBidder != null && auction) {
            out.writeByte(1);
            writeRow(out, users.get(i.highBidder));
        } else {
            out.writeByte(0);
        }
        out.writeUTF(i.description);
        out.writeByte(i.type);
        out.writeByte(i.type == 1 && i.buyNow > 0 && i.bidCount == 0 ? 1 : 0);
        out.writeByte(0);
        out.writeByte(i.picture ? 1 : 0);
        out.writeByte(ended && (i.bidCount > 0 || i.sold > 0) ? 1 : 0);
        out.writeByte(viewer == null || !i.bids.containsKey(viewer.name) ? -99 : viewer.name.equals(i.highBidder) ? 1 : 0);
        out.writeByte(viewer == null || !i.seller.equals(viewer.name) ? -99 : i.bidCount > 0 || i.sold > 0 ? 1 : 0);
        out.writeInt(0);
        out.writeInt(0);
        for (int k = 0; k < 16; k++) out.writeByte(i.payment.charAt(k) == '1' ? 1 : 0);
        out.writeByte(i.shipStatus);
        out.writeByte(i.route);
        out.writeInt(i.shipAmount);
        out.writeInt(i.shipUpper);
        out.writeByte(i.insurance);
        out.writeInt(i.insuranceAmount);
        out.writeLong(now);
    }
}
