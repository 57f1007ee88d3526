#!/usr/bin/env python3
"""Stand-in for the Gemini API's generateContent call, for machines that cannot reach Google.

Usage: python3 gemini_stub.py PORT
It answers POST <base>/models/<model>:generateContent on localhost:PORT in the API's own form.
Each reply is computed from the request, never fixed:
- with a response schema in generationConfig: a JSON document of that schema, where each string
  is "<property name> of <subject>" and each array holds one item; the subject is the first line
  of the first fenced code block in the user text, or else the user text's first non-blank line;
- otherwise: the user text itself, echoed back.
"""
import json
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

FENCE = re.compile(r"```[^\n]*\n(.*?)(?:```|\Z)", re.S)


def subject_of(text):
    block = FENCE.search(text)
    for line in (block.group(1) if block else text).splitlines():
        if line.strip():
            return line.strip()
    return ""


def fill(schema, name, subject):
    kind = schema.get("type", "object").lower()
    if schema.get("enum"):
        return schema["enum"][0]
    if kind == "object":
        return {key: fill(value, key, subject) for key, value in schema.get("properties", {}).items()}
    if kind == "array":
        return [fill(schema.get("items", {}), name, subject)]
    if kind in ("integer", "number"):
        return len(subject)
    if kind == "boolean":
        return bool(subject)
    return f"{name} of {subject}"


def answer(request):
    users = [c for c in request.get("contents", []) if c.get("role", "user") == "user"]
    text = "".join(part.get("text", "") for part in (users[-1].get("parts", []) if users else []))
    config = request.get("generationConfig") or {}
    schema = config.get("responseSchema")
    if schema:
        return json.dumps(fill(schema, "value", subject_of(text)))
    return text


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if not self.path.split("?")[0].endswith(":generateContent"):
            return self.reply(404, {"error": {"code": 404, "message": "Not found: " + self.path, "status": "NOT_FOUND"}})
        try:
            request = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        except ValueError as e:
            return self.reply(400, {"error": {"code": 400, "message": str(e), "status": "INVALID_ARGUMENT"}})
        text = answer(request)
        prompt_tokens, answer_tokens = len(json.dumps(request).split()), len(text.split())
        self.reply(200, {
            "candidates": [{"content": {"role": "model", "parts": [{"text": text}]}, "finishReason": "STOP", "index": 0}],
            "usageMetadata": {"promptTokenCount": prompt_tokens,
                              "candidatesTokenCount": answer_tokens,
                              "totalTokenCount": prompt_tokens + answer_tokens},
            "modelVersion": self.path.split("/models/")[-1].split(":")[0],
        })

    def reply(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    ThreadingHTTPServer(("localhost", int(sys.argv[1])), Handler).serve_forever()
