#!/usr/bin/env python3
"""Stand-in for the servers the app talks to, which can't be had here: the app API (port 8765), an S3
putObject (8766, path-style, ETag = MD5 of the body) and Pusher (8767, the Pusher protocol over WebSocket).
It starts from the JSON data file it is given, keeps what it is sent in memory and answers from what it holds.
Usage: python3 stubs/server/server.py stubs/server/data.json
"""
import base64, email.parser, email.policy, hashlib, json, secrets, socket, struct, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HOST = '127.0.0.1'
data = json.load(open(sys.argv[1] if len(sys.argv) > 1 else 'stubs/server/data.json'))
sessions, objects, uploads, sockets = {}, {}, {}, []
lock = threading.Lock()
RESOURCES = ('site_maps', 'posts', 'photos', 'locations', 'exhibitors', 'events', 'members', 'speakers', 'messages', 'tweets')


def now():
    return time.strftime('%Y-%m-%dT%H:%M:%S+0000', time.gmtime())


def next_id(records):
    return max([r['id'] for r in records] + [0]) + 1


def broadcast(event, record):
    message = json.dumps({'event': event, 'channel': 'gathering-%d' % data['gathering_id'], 'data': json.dumps(record)})
    for ws in list(sockets):
        if 'gathering-%d' % data['gathering_id'] in ws.channels:
            ws.send(message)


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def answer(self, code, body=b'', kind='application/json', headers=None):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        for name, value in (headers or {}).items():
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(body)

    def body(self):
        if self.headers.get('Transfer-Encoding', '').lower() == 'chunked':
            out = b''
            while True:
                size = int(self.rfile.readline().split(b';')[0], 16)
                if size == 0:
                    self.rfile.readline()
                    return out
                out += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get('Content-Length', 0)))

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (self.server.server_port, fmt % args))


class Api(Handler):
    def author(self):
        token = self.headers.get('Authorization', '').split('token=')[-1].strip('"')
        attendee = sessions.get(token)
        if attendee is None:
            return None
        return {'name': attendee['full_name'], 'link': '/attendees/%d' % attendee['id'],
                'photo': {'url': attendee.get('photo_url')}}

    def parts(self):
        raw = b'Content-Type: ' + self.headers['Content-Type'].encode() + b'\r\n\r\n' + self.body()
        message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(raw)
        return {p.get_param('name', header='content-disposition'): p for p in message.iter_parts()}

    def do_GET(self):
        path = self.path.strip('/').split('?')[0].split('/')
        if path[0] == 'uploads' and path[-1] in uploads:
            return self.answer(200, uploads[path[-1]], 'image/jpeg')
        if path[0] == 'gatherings' and len(path) == 3 and path[2] == 'attendees':
            return self.answer(200, [{k: v for k, v in a.items() if k not in ('login', 'password')} for a in data['attendees']])
        if path[0] == 'gatherings' and len(path) == 3 and path[2] in RESOURCES:
            return self.answer(200, data[path[2]])
        if path[0] == 'gatherings' and len(path) == 5 and path[4] == 'social_feed':
            return self.answer(200, data.get('social_feed', {}).get(path[2] + '/' + path[3], []))
        self.answer(404, {'error': 'not found'})

    def do_POST(self):
        path = self.path.strip('/').split('?')[0].split('/')
        if path == ['sessions']:
            login = json.loads(self.body() or b'{}')
            for attendee in data['attendees']:
                if 'login' in attendee and attendee['login'] == login.get('login') and attendee['password'] == login.get('password'):
                    token = secrets.token_hex(16)
                    sessions[token] = attendee
                    return self.answer(201, {'token': token, 'attendee_id': attendee['id'], 'login': attendee['login']})
            return self.answer(401, {'error': 'Invalid login or password'})
        if path == ['app_leads']:
            data.setdefault('app_leads', []).append(json.loads(self.body()))
            return self.answer(201, {})
        if path[0] == 'gatherings' and path[-1] == 'check_ins':
            data.setdefault('check_ins', []).append(json.loads(self.body()))
            return self.answer(201, {})
        if path[0] == 'gatherings' and path[-1] in ('posts', 'photos'):
            author = self.author()
            if author is None:
                self.body()
                return self.answer(401, {'error': 'Sign in first'})
            with lock:
                records = data[path[-1]]
                record = {'id': next_id(records), 'author': author, 'created_at': now(),
                          'comments': [], 'comment_count': 0}
                if path[-1] == 'posts':
                    record['text'] = record['short_text'] = json.loads(self.body())['text']
                else:
                    parts = self.parts()
                    record['text'] = record['short_text'] = parts['text'].get_content() if 'text' in parts else ''
                    image_url = video_url = None
                    if 'image' in parts:
                        name = '%d.jpg' % record['id']
                        uploads[name] = parts['image'].get_payload(decode=True)
                        image_url = 'http://%s:8765/uploads/%s' % (HOST, name)
                    if 'video_upload_url' in parts:
                        video_url = parts['video_upload_url'].get_content()
                        record['media_objects'] = [{'kind': 'video', 'video': {
                            'url': video_url, 'keyframe_url': image_url, 'small_keyframe_url': image_url}}]
                    else:
                        record['media_objects'] = [{'kind': 'image', 'image': {'url': image_url, 'small_url': image_url}}]
                records.insert(0, record)
            broadcast('approved-' + path[-1][:-1], record)
            return self.answer(201, record)
        self.answer(404, {'error': 'not found'})

    def do_DELETE(self):
        path = self.path.strip('/').split('/')
        if path[0] == 'gatherings' and len(path) == 4 and path[2] in ('posts', 'photos'):
            records = data[path[2]]
            for record in list(records):
                if str(record['id']) == path[3]:
                    records.remove(record)
                    broadcast('remove-' + path[2][:-1], record)
                    return self.answer(204)
        self.answer(404, {'error': 'not found'})


class S3(Handler):
    def do_PUT(self):
        body = self.body()
        if 'aws-chunked' in self.headers.get('Content-Encoding', '') or self.headers.get('x-amz-decoded-content-length'):
            decoded, rest = b'', body
            while rest:
                header, rest = rest.split(b'\r\n', 1)
                size = int(header.split(b';')[0], 16)
                decoded, rest = decoded + rest[:size], rest[size + 2:]
            body = decoded
        objects[self.path.split('?')[0]] = body
        self.answer(200, headers={'ETag': '"%s"' % hashlib.md5(body).hexdigest()})

    def do_GET(self):
        body = objects.get(self.path.split('?')[0])
        self.answer(200, body, 'application/octet-stream') if body is not None else self.answer(404, {})


class WebSocket:
    def __init__(self, connection):
        self.connection, self.channels = connection, set()

    def send(self, text):
        payload = text.encode()
        size = len(payload)
        header = bytes([0x81, size]) if size < 126 else (
            bytes([0x81, 126]) + struct.pack('>H', size) if size < 65536 else bytes([0x81, 127]) + struct.pack('>Q', size))
        with lock:
            self.connection.sendall(header + payload)

    def receive(self, stream):
        first, second = stream.read(2)
        size = second & 0x7f
        if size == 126:
            size = struct.unpack('>H', stream.read(2))[0]
        elif size == 127:
            size = struct.unpack('>Q', stream.read(8))[0]
        mask = stream.read(4) if second & 0x80 else b'\0\0\0\0'
        payload = bytes(b ^ mask[i % 4] for i, b in enumerate(stream.read(size)))
        return first & 0x0f, payload


class Pusher(Handler):
    def do_GET(self):
        accept = base64.b64encode(hashlib.sha1(
            (self.headers['Sec-WebSocket-Key'] + '258EAFA5-E914-47DA-95CA-C5AB0DC85B11').encode()).digest()).decode()
        self.send_response(101)
        self.send_header('Upgrade', 'websocket')
        self.send_header('Connection', 'Upgrade')
        self.send_header('Sec-WebSocket-Accept', accept)
        self.end_headers()
        ws = WebSocket(self.connection)
        sockets.append(ws)
        ws.send(json.dumps({'event': 'pusher:connection_established',
                            'data': json.dumps({'socket_id': '%d.%d' % (id(ws), len(sockets)), 'activity_timeout': 120})}))
        try:
            while True:
                opcode, payload = ws.receive(self.rfile)
                if opcode == 8:
                    break
                if opcode != 1:
                    continue
                message = json.loads(payload)
                if message['event'] == 'pusher:subscribe':
                    channel = message['data']['channel']
                    ws.channels.add(channel)
                    ws.send(json.dumps({'event': 'pusher_internal:subscription_succeeded', 'channel': channel, 'data': '{}'}))
                elif message['event'] == 'pusher:ping':
                    ws.send(json.dumps({'event': 'pusher:pong', 'data': '{}'}))
        except (ValueError, OSError):
            pass
        finally:
            sockets.remove(ws)
        self.close_connection = True


if __name__ == '__main__':
    for port, handler in ((8765, Api), (8766, S3), (8767, Pusher)):
        server = ThreadingHTTPServer((HOST, port), handler)
        server.daemon_threads = True
        threading.Thread(target=server.serve_forever, daemon=True).start()
    print('stand-in servers on %s: API 8765, S3 8766, Pusher 8767' % HOST, flush=True)
    threading.Event().wait()
