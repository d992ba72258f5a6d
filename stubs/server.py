#!/usr/bin/env python3
"""Stand-in for the company's API server, for running and trying the app on this machine; not part
of the app. Serves the boxes and rejection reasons in data.json beside it and keeps each submission
in memory. Usage: python3 stubs/server.py [port]  (default 8085, the app's server_url setting)."""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")) as f:
    DATA = json.load(f)
BOXES = {box["boxNo"]: box for box in DATA["boxes"]}
# Submissions by kind, each keyed by box number.
SUBMITTED = {"CoilWeighment": {}, "WeighmentRegister": {}, "MasterWeighmentRegister": {}}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        lists = {
            # Master boxes: not yet given a verified coil weight; pending: no weighment register yet.
            "/api/MasterBoxes": [b for n, b in BOXES.items() if n not in SUBMITTED["CoilWeighment"]],
            "/api/PendingBoxes": [b for n, b in BOXES.items() if n not in SUBMITTED["WeighmentRegister"]],
            "/api/CoilRejectionReasons": DATA["coilRejectionReasons"],
            "/api/PartRejectionReasons": DATA["partRejectionReasons"],
        }
        if self.path in lists:
            self.answer(200, lists[self.path])
        else:
            self.answer(404, {"Message": f"No such list: {self.path}"})

    def do_POST(self):
        kind = self.path.removeprefix("/api/")
        if kind not in SUBMITTED:
            return self.answer(404, {"Message": f"No such service: {self.path}"})
        try:
            record = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
            box_no = record["boxNo"]
        except (ValueError, KeyError, TypeError):
            return self.answer(400, {"Message": "The request is not a record with a boxNo."})
        if box_no not in BOXES:
            return self.answer(404, {"Message": f"Box {box_no} is unknown."})
        if box_no in SUBMITTED[kind]:
            return self.answer(409, {"Message": f"{kind} for box {box_no} was already submitted."})
        SUBMITTED[kind][box_no] = record
        print(f"stored {kind}: {json.dumps(record)}", flush=True)
        self.answer(200, {"Message": f"{kind} for box {box_no} saved with status {record.get('status')}."})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8085
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
