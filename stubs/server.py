#!/usr/bin/env python3
"""Stand-in for the taxi server, for runs and tests on this machine (python3 standard library only).

Keeps clients, orders, pre-orders, chats, photos and cards in memory and answers the client API with
JSON. An order moves searching -> accepted -> arrived -> in_progress -> completed every --step
seconds (0: only by the stub command). Answers 401 for an unknown token and 426 when the app's
X-App-Version header is below --min-version.

    python3 stubs/server.py --port 8080 [--min-version 10] [--step 20] [--cards-mode live] [--reserve]

Stub commands (POST, no token): /stub/advance?order=ID, /stub/message?order=ID&text=...,
/stub/assign?order=ID (a driver for a pre-order), /stub/reserve?on=1|0.
"""
import argparse
import json
import math
import secrets
import struct
import threading
import time
import zlib
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

FLOW = ["searching", "accepted", "arrived", "in_progress", "completed"]
ADDRESSES = [
    ("Соликамск, ул. 20-летия Победы, 125", 59.6513, 56.7783),
    ("Соликамск, Молодёжная ул., 11", 59.6469, 56.7630),
    ("Соликамск, ул. Калийная, 140", 59.6400, 56.7731),
    ("Соликамск, Северная ул., 46", 59.6622, 56.7710),
    ("Соликамск, ул. Кузнецова, 13", 59.6450, 56.7826),
    ("Соликамск, Железнодорожный вокзал", 59.6380, 56.7920),
    ("Соликамск, ул. Матросова, 26", 59.6575, 56.7505),
    ("Соликамск, Кремлёвская ул., 21", 59.6608, 56.7600),
]
DRIVER = {"name": "Алексей", "car": "Lada Vesta, белая", "plate": "А123ВС 159", "phone": "+79001234567",
          "photo": "/driver/photo/1.png"}
DOCS = {"offer": "http://127.0.0.1/docs/offer.html", "privacy": "http://127.0.0.1/docs/privacy.html",
        "carrier": "http://127.0.0.1/docs/carrier.html"}
RESERVE = {"title": "Резервный канал", "text": "Связь идёт через резервный канал, ответы могут идти дольше."}


def png(rgb):
    """A 48x48 PNG of one colour, served as the driver's photo."""
    raw = b"".join(b"\0" + bytes(rgb) * 48 for _ in range(48))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 48, 48, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


DRIVER_PHOTO = png((70, 90, 160))


def km(a, b):
    la1, lo1, la2, lo2 = map(math.radians, (a["lat"], a["lon"], b["lat"], b["lon"]))
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 2 * 6371 * math.asin(math.sqrt(h))


class World:
    def __init__(self, opts):
        self.opts = opts
        self.lock = threading.Lock()
        self.clients = {}   # phone -> client
        self.tokens = {}    # token -> phone
        self.lost = {}      # revoked token -> reason
        self.orders = {}    # id -> order
        self.chats = {}     # order id -> messages
        self.photos = {}    # name -> bytes
        self.reserve = opts.reserve
        self.next_id = 100

    def new_id(self):
        self.next_id += 1
        return self.next_id

    def login(self, body):
        name, phone = str(body.get("name") or "").strip(), str(body.get("phone") or "").strip()
        if not name:
            return 400, {"error": "Укажите имя"}
        if not phone:
            return 400, {"error": "Укажите телефон"}
        client = self.clients.setdefault(phone, {"phone": phone, "cards": [
            {"id": "c1", "brand": "МИР", "last4": "4242", "savedAt": "2026-11-02T10:00:00Z"},
            {"id": "c2", "brand": "Mastercard", "last4": "5100", "exp": "08/29"}]})
        if client.get("installId") not in (None, body.get("installId")):
            for t, p in list(self.tokens.items()):
                if p == phone:
                    del self.tokens[t]
                    self.lost[t] = "Сессия завершена: вы вошли на другом телефоне"
        client.update(name=name, installId=body.get("installId"))
        token = secrets.token_hex(16)
        self.tokens[token] = phone
        return 200, {"token": token}

    def tick(self, o):
        """Moves an order on as time passes: a pre-order starts at its time, then a step every --step s."""
        now = time.time()
        if o["status"] == "scheduled" and o["at"] <= now:
            o.update(status="searching", changed=now)
        step = self.opts.step
        while step and o["status"] in FLOW[:-1] and now - o["changed"] >= step:
            self.advance(o, o["changed"] + step)

    def advance(self, o, when=None):
        if o["status"] in FLOW[:-1]:
            o["status"] = FLOW[FLOW.index(o["status"]) + 1]
            o["changed"] = when or time.time()
            if o["status"] == "accepted":
                o["driver"] = dict(DRIVER)

    def view(self, o):
        out = {k: v for k, v in o.items() if k not in ("phone", "changed", "at")}
        msgs = self.chats.get(o["id"])
        out["lastMsg"] = msgs[-1] if msgs else None
        return out

    def mine(self, phone):
        mine = [o for o in self.orders.values() if o["phone"] == phone]
        for o in mine:
            self.tick(o)
        return sorted(mine, key=lambda o: o["id"])

    def state(self, phone):
        c = self.clients[phone]
        mine = self.mine(phone)
        active = [o for o in mine if o["status"] in FLOW[:-1]]
        done = [o for o in mine if o["status"] in ("completed", "cancelled")]
        reserve = dict(RESERVE, on=self.reserve)
        return {"client": {"name": c["name"], "phone": phone},
                "order": self.view(active[-1]) if active else None,
                "last": self.view(done[-1]) if done else None,
                "preorders": [self.view(o) for o in mine if o["status"] == "scheduled"],
                "config": {"reserve": reserve, "docs": DOCS}}

    def order(self, phone, body):
        src = body.get("from")
        if not isinstance(src, dict) or not src.get("addr"):
            return 400, {"error": "Укажите, откуда вас забрать"}
        mine = self.mine(phone)
        if any(o["status"] in FLOW[:-1] for o in mine) and not body.get("time"):
            return 409, {"error": "У вас уже есть активный заказ"}
        dst = body.get("to") if isinstance(body.get("to"), dict) else None
        price = 120
        if dst and "lat" in src and "lat" in dst:
            price = max(120, round(120 + 28 * km(src, dst)))
        o = {"id": self.new_id(), "phone": phone, "status": "searching", "from": src, "to": dst,
             "entrance": body.get("entrance") or "", "payment": body.get("payment") or "cash", "price": price,
             "driver": None, "time": datetime.now(timezone.utc).isoformat(), "changed": time.time(), "at": 0}
        if body.get("time"):
            try:
                at = datetime.fromisoformat(body["time"])
            except ValueError:
                return 400, {"error": "Неверное время"}
            if at.timestamp() < time.time() + 15 * 60:
                return 400, {"error": "Предзаказ — не раньше чем через 15 минут"}
            o.update(status="scheduled", time=at.isoformat(), at=at.timestamp())
        self.orders[o["id"]] = o
        return 200, self.view(o)

    def handle(self, method, path, query, body, token, version):
        if version < self.opts.min_version:
            return 426, {"error": "Эта версия приложения устарела. Установите новую."}
        if path.startswith("/stub/"):
            return self.stub(path, query)
        if method == "POST" and path == "/api/client/login":
            return self.login(body)
        phone = self.tokens.get(token)
        if phone is None:
            return 401, {"error": self.lost.get(token, "Войдите заново")}
        parts = path.strip("/").split("/")
        if path == "/api/client/state":
            return 200, self.state(phone)
        if path == "/api/client/search":
            q = query.get("q", [""])[0].strip().lower()
            return 200, [{"addr": a, "lat": la, "lon": lo} for a, la, lo in ADDRESSES if q and q in a.lower()]
        if path == "/api/client/reverse":
            p = {"lat": float(query["lat"][0]), "lon": float(query["lon"][0])}
            a, la, lo = min(ADDRESSES, key=lambda x: km(p, {"lat": x[1], "lon": x[2]}))
            return 200, {"addr": a, "lat": la, "lon": lo}
        if method == "POST" and path == "/api/client/order":
            return self.order(phone, body)
        if path == "/api/client/orders":
            return 200, [self.view(o) for o in reversed(self.mine(phone)) if o["status"] in ("completed", "cancelled")]
        if path == "/api/client/cards":
            return 200, {"mode": self.opts.cards_mode, "cards": self.clients[phone]["cards"]}
        if len(parts) == 5 and parts[2] == "cards" and parts[4] == "delete":
            cards = self.clients[phone]["cards"]
            left = [c for c in cards if c["id"] != parts[3]]
            if len(left) == len(cards):
                return 404, {"error": "Карта не найдена"}
            self.clients[phone]["cards"] = left
            return 200, {}
        if len(parts) >= 5 and parts[2] == "order":
            o = self.orders.get(int(parts[3])) if parts[3].isdigit() else None
            if o is None or o["phone"] != phone:
                return 404, {"error": "Заказ не найден"}
            self.tick(o)
            return self.order_action(o, method, parts[4:], body)
        return 404, {"error": "Не найдено"}

    def order_action(self, o, method, rest, body):
        ended = o["status"] in ("completed", "cancelled")
        chat = self.chats.setdefault(o["id"], [])
        if rest == ["cancel"] and method == "POST":
            if ended:
                return 409, {"error": "Заказ уже завершён"}
            o.update(status="cancelled", changed=time.time())
            return 200, self.view(o)
        if rest == ["coming"] and method == "POST":
            if o["status"] != "arrived":
                return 409, {"error": "Машина ещё не подъехала"}
            o["coming"] = True
            return 200, self.view(o)
        if rest == ["chat"] and method == "GET":
            return 200, chat
        if rest == ["chat"] and method == "POST":
            text = str(body.get("text") or "").strip()
            if not text:
                return 400, {"error": "Пустое сообщение"}
            return 200, self.message(o, "client", text=text)
        if rest == ["chat", "photo"] and method == "PUT":
            if ended:
                return 409, {"error": "Заказ завершён, фото не отправлено"}
            if not body.startswith(b"\xff\xd8"):
                return 400, {"error": "Это не фото в формате JPEG"}
            name = "%d-%d.jpg" % (o["id"], len(self.photos) + 1)
            self.photos[name] = body
            return 200, self.message(o, "client", photo="/photos/" + name)
        return 404, {"error": "Не найдено"}

    def message(self, o, sender, **content):
        m = dict(content, id=self.new_id(), orderId=o["id"], **{"from": sender})
        self.chats.setdefault(o["id"], []).append(m)
        return m

    def stub(self, path, query):
        if path == "/stub/reserve":
            self.reserve = query.get("on", ["1"])[0] == "1"
            return 200, {"reserve": self.reserve}
        o = self.orders.get(int(query.get("order", ["0"])[0]))
        if o is None:
            return 404, {"error": "Заказ не найден"}
        if path == "/stub/advance":
            self.advance(o)
        elif path == "/stub/message":
            return 200, self.message(o, "driver", text=query.get("text", ["Я на месте"])[0])
        elif path == "/stub/assign":
            o["driver"] = dict(DRIVER)
        else:
            return 404, {"error": "Не найдено"}
        return 200, self.view(o)


class Handler(BaseHTTPRequestHandler):
    world = None

    def answer(self, code, data, kind="application/json; charset=utf-8"):
        out = data if isinstance(data, bytes) else json.dumps(data, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    def serve(self):
        url = urlparse(self.path)
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        token = (self.headers.get("Authorization") or "").removeprefix("Bearer ").strip()
        w = self.world
        with w.lock:
            if url.path.startswith("/driver/photo/"):
                return self.answer(200, DRIVER_PHOTO, "image/png")
            if url.path.startswith("/photos/"):
                if token not in w.tokens:
                    return self.answer(401, {"error": "Войдите заново"})
                data = w.photos.get(url.path[len("/photos/"):])
                return self.answer(200, data, "image/jpeg") if data else self.answer(404, {"error": "Не найдено"})
            try:
                body = raw if self.headers.get("Content-Type", "").startswith("image/") else json.loads(raw or b"{}")
                version = int(self.headers.get("X-App-Version") or 0)
                code, data = w.handle(self.command, url.path, parse_qs(url.query), body, token, version)
            except (ValueError, KeyError) as e:
                code, data = 400, {"error": "Неверный запрос: %s" % e}
        self.answer(code, data)

    do_GET = do_POST = do_PUT = serve

    def log_message(self, *args):
        pass


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=8080)
    ap.add_argument("--min-version", type=int, default=0)
    ap.add_argument("--step", type=float, default=20)
    ap.add_argument("--cards-mode", default="live")
    ap.add_argument("--reserve", action="store_true")
    opts = ap.parse_args()
    Handler.world = World(opts)
    server = ThreadingHTTPServer(("127.0.0.1", opts.port), Handler)
    print("listening on 127.0.0.1:%d" % opts.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
