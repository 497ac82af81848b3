#!/usr/bin/env python3
"""Stand-in for the app's server: the terminal API, uploads and the update check, kept in JSON
files under data/ (copied from seed/ by start.sh). Serves http on 80 and https on 443."""
import json
import os
import re
import secrets
import ssl
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, 'data')
TLS = os.path.join(HERE, 'tls')
FILE_URL = 'https://www.report-host.example/files/'
lock = threading.Lock()


def load(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return json.load(f)


def save(name, obj):
    path = os.path.join(DATA, name)
    with open(path + '.tmp', 'w', encoding='utf-8') as f:
        json.dump(obj, f, ensure_ascii=False, indent=2)
    os.replace(path + '.tmp', path)


def session_user(req):
    return load('sessions.json').get(req.get('s_id') or '')


def login(req):
    user = load('users.json').get(req.get('phone', ''))
    if not user or user['password'] != req.get('password'):
        return {'result': 'fail', 's_id': ''}
    sid = secrets.token_hex(16)
    with lock:
        sessions = load('sessions.json')
        sessions[sid] = req['phone']
        save('sessions.json', sessions)
    return {'result': 'success', 's_id': sid}


def signin(req):
    phone, password = req.get('phone') or '', req.get('password') or ''
    with lock:
        users = load('users.json')
        if not phone or not password or phone in users:
            return {'result': 'fail'}
        users[phone] = {'password': password, 'name': req.get('name', ''), 'sex': req.get('sex', '')}
        save('users.json', users)
    return {'result': 'success'}


def update_password(req):
    phone = session_user(req)
    if not phone or not req.get('password'):
        return {'result': 'fail'}
    with lock:
        users = load('users.json')
        users[phone]['password'] = req['password']
        save('users.json', users)
    return {'result': 'success'}


def contact(req):
    return load('contact.json') if session_user(req) else None


def myreports(req):
    phone = session_user(req)
    if not phone:
        return None
    return [{k: v for k, v in r.items() if k not in ('id', 'phone')}
            for r in load('reports.json') if r['phone'] == phone]


def media(items):
    if not items:
        return None
    m = items[0]
    return {'server_url': FILE_URL + m['id'], 'local_url': m['local_url'],
            'size': m['size'], 'duration': m['duration']}


def report(req):
    phone = session_user(req)
    if not phone or not req.get('title'):
        return {'result': 'fail'}
    with lock:
        reports = load('reports.json')
        reports.insert(0, {
            'id': max([r['id'] for r in reports], default=0) + 1, 'phone': phone,
            'title': req['title'], 'content': req.get('content', ''), 'position': req.get('position', ''),
            'position_detail': req.get('position_detail', ''), 'latitude': req.get('latitude', ''),
            'longitude': req.get('longitude', ''), 'report_time': req.get('report_time', ''),
            'status': '处理中',
            'photos': [{'server_url': FILE_URL + p['id'], 'local_url': p['local_url']}
                       for p in req.get('photos') or []],
            'video': media(req.get('video')), 'audio': media(req.get('audio')), 'history': []})
        save('reports.json', reports)
    return {'result': 'success'}


def provinces(req):
    if not session_user(req):
        return None
    return [{'id': p['id'], 'name': p['name']} for p in load('provinces.json')]


def cities(req):
    if not session_user(req):
        return None
    return next((p['cities'] for p in load('provinces.json') if p['id'] == req.get('id')), [])


POSTS = {'/terminal/login': login, '/terminal/signin': signin, '/terminal/contact': contact,
         '/terminal/myreports': myreports, '/terminal/update_password': update_password,
         '/terminal/report': report, '/terminal/provinces': provinces, '/terminal/cities': cities}
UPLOADS = {'/upload/photo': 'photo_id', '/upload/music': 'audio_id', '/upload/video': 'video_id'}


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, ctype='application/json; charset=utf-8'):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_request(self, code='-', size='-'):
        # each request line of the log names its scheme, so a test can see what came over TLS
        scheme = 'https' if isinstance(self.connection, ssl.SSLSocket) else 'http'
        self.log_message('%s "%s" %s', scheme, self.requestline, code)

    def do_GET(self):
        path = self.path.split('?')[0]
        if path == '/downloadcenter/android_ver':
            return self.send(200, load('version.json'))
        if path.startswith('/files/'):
            meta = load('files.json').get(path[7:])
            if meta:
                with open(os.path.join(DATA, meta['path']), 'rb') as f:
                    return self.send(200, f.read(), meta['mimetype'])
        if path.startswith('/downloadcenter/'):
            apk = os.path.join(DATA, 'downloadcenter', os.path.basename(path))
            if os.path.isfile(apk):
                with open(apk, 'rb') as f:
                    return self.send(200, f.read(), 'application/vnd.android.package-archive')
        self.send(404, {'status': 404})

    def do_POST(self):
        path = self.path.split('?')[0]
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        if path in POSTS:
            return self.send(200, POSTS[path](json.loads(body) if body.strip() else {}))
        if path in UPLOADS:
            return self.send(200, self.upload(body, UPLOADS[path]))
        self.send(404, {'status': 404})

    def upload(self, body, key):
        # multipart as HttpClient.uploadFile writes it: one part named "myfile"
        boundary = self.headers.get('Content-Type', '').split('boundary=', 1)[-1].encode()
        for part in (b'\r\n' + body).split(b'\r\n--' + boundary)[1:]:
            head, _, data = part.partition(b'\r\n\r\n')
            fields = dict(re.findall(r'(\w+)="([^"]*)"', head.decode('latin-1')))
            if fields.get('name') == 'myfile' and data:
                break
        else:
            return {'result': 'fail'}
        name = os.path.basename(fields.get('filename', '')) or 'file'
        with lock:
            files = load('files.json')
            fid = str(max([int(i) for i in files], default=0) + 1)
            rel = os.path.join('files', fid + '_' + name)
            os.makedirs(os.path.join(DATA, 'files'), exist_ok=True)
            with open(os.path.join(DATA, rel), 'wb') as f:
                f.write(data)
            files[fid] = {'path': rel, 'mimetype': fields.get('mimetype') or 'application/octet-stream',
                          'size': len(data)}
            save('files.json', files)
        return {'result': 'success', key: fid}


if __name__ == '__main__':
    https = ThreadingHTTPServer(('', 443), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(TLS, 'server.crt'), os.path.join(TLS, 'server.key'))
    https.socket = ctx.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    threading.Thread(target=https.serve_forever, daemon=True).start()
    ThreadingHTTPServer(('', 80), Handler).serve_forever()
