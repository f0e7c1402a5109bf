#!/usr/bin/env python3
"""Stand-in for the app's two servers, for runs and tests on this machine.

- feeds server: POST /otherapps/videoFeeds/makeup_json.php takes the signup form, appends each
  request (its form fields and its "bolton" header) as one JSON line to the --log file, and
  answers JSON with what it kept; GET /requests answers every kept request as a JSON list.
- stories server: GET /stories/highlight?id=..&language=.. answers that highlight from
  stories.json beside this file (the language's version, else English; 404 for an unknown id),
  its image paths made absolute on this server;
  GET /images/<name>.png serves a small PNG of one colour, the one named by <name> when it is a
  six-digit hex colour, grey otherwise; any other image name is 404.

Usage: python3 stubs/server.py [--port 8080] [--log feeds-requests.jsonl]
It prints "PORT <n>" once it listens (--port 0 takes a free port).
"""
import argparse, json, os, re, struct, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))


def png(rgb, size=64):
    row = b"\x00" + bytes(rgb) * size
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * size)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body, kind="application/json"):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        url = urlparse(self.path)
        if url.path != "/otherapps/videoFeeds/makeup_json.php":
            return self.answer(404, b'{"error":"not found"}')
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        fields = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        record = {"bolton": self.headers.get("bolton"), "fields": fields}
        with open(self.server.log, "a") as f:
            f.write(json.dumps(record) + "\n")
        self.answer(200, json.dumps({"status": "ok", "kept": record}).encode())

    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path == "/requests":
            lines = open(self.server.log).read().splitlines() if os.path.exists(self.server.log) else []
            return self.answer(200, ("[" + ",".join(lines) + "]").encode())
        if url.path == "/stories/highlight":
            with open(os.path.join(HERE, "stories.json")) as f:
                highlight = json.load(f).get(query.get("id", ""))
            if highlight is None:
                return self.answer(404, b'{"error":"unknown highlight"}')
            base = highlight.get(query.get("language", "en"), highlight["en"])
            # image paths in the data file are made absolute on this server
            body = json.dumps(base).replace('"/images/', '"http://%s/images/' % self.headers["Host"])
            return self.answer(200, body.encode())
        image = re.fullmatch(r"/images/([A-Za-z0-9_-]+)\.png", url.path)
        if image:
            name = image.group(1)
            rgb = bytes.fromhex(name) if re.fullmatch(r"[0-9a-fA-F]{6}", name) else b"\x90\x90\x90"
            return self.answer(200, png(rgb), "image/png")
        self.answer(404, b'{"error":"not found"}')

    def log_message(self, *args):
        pass


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--log", default=os.path.join(HERE, "feeds-requests.jsonl"))
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.log = args.log
    print("PORT %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
