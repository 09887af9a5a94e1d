#!/usr/bin/env python3
"""Stand-in for the kitchen server that the KDS client talks to (the real one is another program).

Serves the two paths the app calls, in the typed JSON that app.tabledata.JsonConverter reads and writes
(keys "<type code>_<name>", values as text, "N" before the code for null):
  GET  /kitchen/doc/get?KDSClientNumber=N&LastTime=yyyyMMddHHmmssSSS
       -> {"AS_KitchenDocList": [{"S_": order}, ...]} with every order not yet ready; with LastTime, an order
          not updated since then goes as a row that holds only onlyDokId.
  POST /kitchen/doc/status/post  {"E_DokId": ..., "X_Status": "Gotowe", "I_KDSClientNumber": "N"}
       -> 200 for a known order (status "Gotowe" makes it ready: it drops out of later answers),
          404 for an unknown one.
Client numbers given with --refuse get 403 on both paths.

The orders file is plain JSON: a list of orders with the fields DocumentImpl and OrderItem read. Dates
("creation", "lastUpdate", "ItemKitchenTime") are "YYYY-MM-DDTHH:MM:SS" or whole minutes before the server
started; "dokid" is an int identifier; quantities and prices are decimals.

Usage: python3 stubs/kitchen_server.py --port 8765 --orders stubs/orders.json [--refuse 13,14]
"""
import argparse
import json
import threading
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

INT_ID = "pl.com.galnolix.udridfactory.TUdrIdForInt"
DATE_KEYS = {"creation", "lastupdate", "itemkitchentime"}
DECIMAL_KEYS = {"quantity", "itemquantity", "price"}
ID_KEYS = {"dokid", "onlydokid"}
TS_FORMAT = "%Y%m%d%H%M%S%f"


def to_date(value, started):
    if isinstance(value, int):
        return started - timedelta(minutes=value)
    return datetime.fromisoformat(value)


def timestamp(date):
    return date.strftime(TS_FORMAT)[:17]


def typed(name, value, started):
    """One field as JsonConverter writes it: (key, text value)."""
    low = name.lower()
    if value is None:
        return "NX_" + name, ""
    if low in DATE_KEYS:
        return "T_" + name, timestamp(to_date(value, started))
    if low in DECIMAL_KEYS:
        return "D_" + name, str(value)
    if low in ID_KEYS:
        return "E_" + name, "%s|%d" % (INT_ID, value)
    if isinstance(value, bool):
        return "B_" + name, "true" if value else "false"
    if isinstance(value, int):
        return "I_" + name, str(value)
    if isinstance(value, dict):
        return "S_" + name, struct(value, started)
    if isinstance(value, list):
        code = "S" if not value or isinstance(value[0], dict) else ("I" if isinstance(value[0], int) else "X")
        return "A" + code + "_" + name, [dict([typed("", row, started)]) for row in value]
    return "X_" + name, str(value)


def struct(fields, started):
    return dict(typed(name, value, started) for name, value in fields.items())


class Kitchen:
    def __init__(self, orders, refused):
        self.started = datetime.now().replace(microsecond=0)
        self.orders = {order["dokid"]: order for order in orders}
        self.ready = set()
        self.refused = refused
        self.lock = threading.Lock()

    def updated(self, order):
        return to_date(order.get("lastUpdate", order["creation"]), self.started)

    def doc_list(self, last_time):
        since = datetime.strptime(last_time, TS_FORMAT) if last_time else None
        rows = []
        with self.lock:
            for dok_id, order in self.orders.items():
                if dok_id in self.ready:
                    continue
                if since is not None and self.updated(order) <= since:
                    rows.append({"onlyDokId": dok_id})
                else:
                    rows.append(order)
        return {"KitchenDocList": rows}

    def set_status(self, dok_id, status):
        with self.lock:
            if dok_id not in self.orders or dok_id in self.ready:
                return False
            if status == "Gotowe":
                self.ready.add(dok_id)
            return True


class Handler(BaseHTTPRequestHandler):
    kitchen = None

    def answer(self, code, body=None):
        data = json.dumps(body).encode("utf-8") if body is not None else b""
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path != "/kitchen/doc/get":
            return self.answer(404)
        if query.get("KDSClientNumber") in self.kitchen.refused:
            return self.answer(403)
        self.answer(200, struct(self.kitchen.doc_list(query.get("LastTime")), self.kitchen.started))

    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        if urlparse(self.path).path != "/kitchen/doc/status/post":
            return self.answer(404)
        fields = {key.split("_", 1)[1].lower(): value for key, value in body.items()}
        if fields.get("kdsclientnumber") in self.kitchen.refused:
            return self.answer(403)
        try:
            dok_id = int(fields["dokid"].split("|")[1])
        except (KeyError, IndexError, ValueError):
            return self.answer(400)
        self.answer(200 if self.kitchen.set_status(dok_id, fields.get("status")) else 404)


def main():
    parser = argparse.ArgumentParser(description="Kitchen server stand-in for the KDS client")
    parser.add_argument("--port", type=int, required=True)
    parser.add_argument("--orders", required=True, help="JSON file with the orders")
    parser.add_argument("--refuse", default="", help="client numbers that get 403, comma-separated")
    args = parser.parse_args()
    with open(args.orders, encoding="utf-8") as f:
        Handler.kitchen = Kitchen(json.load(f), set(filter(None, args.refuse.split(","))))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("kitchen server stand-in on 127.0.0.1:%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
