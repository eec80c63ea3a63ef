#!/usr/bin/env python3
"""Stand-in for every server the renvibex app calls, for runs and tests on this machine.

It stands in for the app's own API (https://api.service.example/api-mdb/, which MainApi calls;
the deprecated NetworkManager's films.example gets the same paths), the player-1 details host
(https://api.bhcesh.me/franchise/details), the main_domain that domain/ names (torrent lists,
Player2 links, the player mirror, images, downloads, the update APK), the player pages
(videohost.example), the quality lists and HLS streams (stream.service.example), the TV servers
(tv1/tv2.service.example) and the image host (img.service.example). Every name is mapped to
127.0.0.1 by stubs/hosts; stubs/start-server.sh makes the certificate and starts this program.

Python 3 standard library only. Answers come from stubs/data/*.json: the catalogue is filtered
and paged, comments, ratings, requests, subscriptions, devices and push tokens are kept in
memory while it runs, user answers go by the "userkey" header (a key is valid when
data/accounts.json lists it; an unknown key gets 401). Images are solid-colour PNGs, download
files a deterministic byte pattern, HLS segments small MPEG-TS files of silent AAC frames, all
made here. Extra paths for tests: GET /_stub/state, POST /_stub/reset.

Usage: api_server.py [port]   (or STUB_PORT; default 443; STUB_CERT/STUB_KEY give the PEM files,
default target/stubs/server.crt and server.key of the checkout)
"""
import glob, hashlib, io, json, os, re, ssl, struct, sys, threading, time, zipfile, zlib
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(HERE)
API = 'https://api.service.example/api-mdb/'
IMG = 'https://img.service.example/'
ROLES = ('actors', 'actors_dubl', 'directors', 'scenario', 'producer', 'operator', 'composer')
CAST_ROLES = {'actors': 'actors', 'actors_dubl': 'actors_dubl', 'directors': 'directors', 'scenario': 'scenario',
              'operator': 'operator', 'producer': 'producers', 'composer': 'composer'}
TZ = timezone(timedelta(hours=3))
LOCK = threading.RLock()


def load(name):
    with open(os.path.join(HERE, 'data', name), encoding='utf-8') as f:
        return json.load(f)


def public(d):
    return {k: v for k, v in d.items() if not k.startswith('_')}


def now_text():
    return datetime.now(TZ).strftime('%Y-%m-%d %H:%M')


class Store:
    """The data files plus everything the app changes while the server runs."""

    def __init__(self):
        with LOCK:
            m = load('movies.json')
            self.page_size = m['page_size']
            self.movies = {x['id']: x for x in m['movies']}
            self.people = m['people']
            self.collections = m['collections']
            self.comments = {k: list(v) for k, v in m['comments'].items()}
            self.users = {u['_key']: u for u in load('accounts.json')['users']}
            self.notif = {u['id']: list(u['_notif']) for u in self.users.values()}
            self.orders = {u['id']: list(u['_orders']) for u in self.users.values()}
            self.devices = {u['id']: {} for u in self.users.values()}
            self.push = {}
            self.votes = {}
            self.tv = load('tv.json')
            self.site = load('site.json')
            self.regkeys = 0


S = Store()


# ---------- catalogue ----------

def img(kind, name, ext='png'):
    return f'{IMG}{kind}/{name}.{ext}'


def rating(m):
    """mdb_rating and mdb_votes with the votes given here averaged in."""
    votes = list(S.votes.get(m['id'], {}).values())
    r0, n0 = float(m.get('mdb_rating') or 0), int(m.get('mdb_votes') or 0)
    n = n0 + len(votes)
    return ('%.1f' % ((r0 * n0 + sum(votes)) / n) if n else '0.0'), str(n)


def short(m):
    return {'id': m['id'], 'title': m['title'], 'genres': m.get('genres', ''), 'overl_rating': m.get('overl_rating', '0'),
            'poster': m.get('poster') or img('poster', m['id'])}


def movie_out(m):
    d = public(m)
    d.setdefault('poster', img('poster', m['id']))
    for role in ROLES:
        d[role] = [{'id': int(p), 'name': S.people[str(p)]['title'], 'poster': img('person', p)} for p in m.get(role, [])]
    d['sequels'] = [dict(short(S.movies[str(i)]), id=int(i)) for i in m.get('_sequels', []) if str(i) in S.movies]
    d['mdb_rating'], d['mdb_votes'] = rating(m)
    return d


def split(v):
    return {x.strip().lower() for x in (v or '').split(',') if x.strip()}


def number(q, key, kind=int):
    v = q.get(key, '').strip()
    if not v:
        return None
    try:
        return kind(v.replace(',', '.'))
    except ValueError:
        raise Reply(400, {'error': f'bad {key}'})


def truth(q, key):
    return q.get(key, '').lower() == 'true'


def filtered(q, category, age_restricted):
    """The movies of one Category header value that pass every query filter the app sends."""
    search = q.get('search', '').strip().lower()
    year, toyear, exyear = number(q, 'year'), number(q, 'toyear'), number(q, 'exclude_year')
    minrate = number(q, 'exclude_rating', float)
    countries, genres, quality = split(q.get('country')), split(q.get('genre')), split(q.get('exclude_quality'))
    hide_adult = truth(q, 'age') or age_restricted
    out = []
    for m in S.movies.values():
        y = int(m.get('year') or 0)
        if (category == 'all' and m['_cat'] == 'adult') or category not in ('all', m['_cat']):
            continue
        if search and search not in (m['title'] + ' ' + (m.get('title_en') or '')).lower():
            continue
        if (year and y < year) or (toyear and y > toyear) or (exyear and y < exyear):
            continue
        if countries and not countries & split(m.get('country')):
            continue
        if genres and not genres & split(m.get('genres')):
            continue
        if minrate is not None and float(m.get('overl_rating') or 0) < minrate:
            continue
        if (m.get('collapse_quality') or '').lower() in quality:
            continue
        if truth(q, 'original_audio') and m.get('_fun_dubbing'):
            continue
        if hide_adult and int(re.sub(r'\D', '', m.get('age') or '0') or 0) >= 18:
            continue
        out.append(m)
    return out


def by_role(pid):
    out = {v: [] for v in CAST_ROLES.values()}
    for m in S.movies.values():
        for role, key in CAST_ROLES.items():
            if int(pid) in m.get(role, []):
                out[key].append(movie_out(m))
    return out


# ---------- TV ----------

def programme(title, start, slot):
    f = lambda t: datetime.fromtimestamp(t, TZ).isoformat()
    return {'title': title, 'start': f(start), 'stop': f(start + slot)}


def channel_out(c):
    d = public(c)
    titles, slot = c.get('_programmes') or [], S.tv['_slot'] * 60
    d.update(past=[], current=None, future=[])
    if titles:
        k = int(time.time()) // slot
        p = lambda i: programme(titles[i % len(titles)], i * slot, slot)
        d.update(past=[p(i) for i in range(k - 3, k)], current=p(k), future=[p(i) for i in range(k + 1, k + 4)])
    return d


# ---------- player answers ----------

def hosts():
    return S.site['player_host'], S.site['stream_host']


def franchise(q, primary):
    if q.get('token') != S.site['domain']['api_ccdn']:
        raise Reply(403, {'error': 'bad token'})
    m = next((x for x in S.movies.values() if x.get('collapse_id') == q.get('id')), None)
    if m is None:
        raise Reply(404, {'error': 'unknown id'})
    if primary and m.get('_primary_down'):
        raise Reply(503, {'error': 'try the mirror'})
    ph, voices = hosts()[0], m.get('_voices', [])
    base = f'https://{ph}/embed/movie/{m["collapse_id"]}'
    out = {'iframe_url': base, 'voices': voices,
           'trailers': [{'name': 'Трейлер', 'iframe_url': f'https://{ph}/trailer/{m["id"]}', 'season': '1' if m.get('seasons') else None}]}
    if m.get('seasons'):
        out['seasons'] = [{'season': s['season'], 'episodes': [
            {'episode': e['episode'], 'iframe_poster': e.get('snap') or img('snap', f'{m["id"]}-{s["season"]}-{e["episode"]}'),
             'name': e.get('title'), 'iframe_url': f'{base}?season={s["season"]}&episode={e["episode"]}', 'voices': voices,
             'release_world': e.get('date'), 'release_ru': e.get('date')} for e in s['series']]} for s in m['seasons']]
    return out


def player2(q):
    m = next((x for x in S.movies.values() if x.get('hd_url') and x['hd_url'] == q.get('id')), None)
    if m is None:
        return []
    sh, mid = hosts()[1], m['id']
    out = []
    for i, v in enumerate(m.get('_voices', [])):
        seasons = [{'season_number': s['season'], 'episodes': [
            {'episode': e['episode'], 'link': f'https://{sh}/q/{mid}/{s["season"]}/{e["episode"]}?voice={i}'} for e in s['series']]}
            for s in m.get('seasons', [])]
        out.append({'translator': v, 'iframe_url': None if seasons else f'https://{sh}/q/{mid}?voice={i}', 'seasons': seasons})
    return out


def torrent_hash():
    t = S.site['torrents']
    for path in sorted(glob.glob(os.path.join(HERE, t.get('torrent_file') or '-'))):
        with open(path, 'rb') as f:
            h = info_hash(f.read())
        if h:
            return h
    return t['info_hash']


def bend(b, i):
    """Index just past the bencoded value that starts at i."""
    c = b[i:i + 1]
    if c == b'i':
        return b.index(b'e', i) + 1
    if c in (b'l', b'd'):
        i += 1
        while b[i:i + 1] != b'e':
            i = bend(b, i)
        return i + 1
    n = b.index(b':', i)
    return n + 1 + int(b[i:n])


def info_hash(b):
    try:
        i = 1
        while b[i:i + 1] != b'e':
            k = i
            i = bend(b, i)
            v = i
            i = bend(b, i)
            if b[k:v] == b'4:info':
                return hashlib.sha1(b[v:i]).hexdigest()
    except (ValueError, IndexError):
        pass
    return None


# ---------- generated bytes ----------

def png(w, h, rgb):
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    raw = (b'\0' + bytes(rgb) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def picture(path):
    d = hashlib.md5(path.encode()).digest()
    tall = any(k in path for k in ('/poster/', '/person/', '/collection/'))
    return png(200 if tall else 320, 300 if tall else 180, (64 + d[0] % 160, 64 + d[1] % 160, 64 + d[2] % 160))


PATTERN = bytes((i * 7 + i // 256) & 255 for i in range(65521))
BLOB_SIZE = 300 * 1024


def blob(start, end):
    """Bytes start..end (inclusive) of the endless repeating pattern."""
    n, out = end + 1 - start, bytearray()
    p = start % len(PATTERN)
    while len(out) < n:
        out += PATTERN[p:p + n - len(out)]
        p = 0
    return bytes(out)


def apk():
    b = io.BytesIO()
    with zipfile.ZipFile(b, 'w') as z:
        z.writestr('AndroidManifest.xml', '<!-- stand-in update package, version %d -->' % S.site['version']['version'])
        z.writestr('classes.dex', PATTERN[:4096])
    return b.getvalue()


def crc_mpeg(data):
    crc = 0xFFFFFFFF
    for x in data:
        crc ^= x << 24
        for _ in range(8):
            crc = ((crc << 1) ^ 0x04C11DB7) if crc & 0x80000000 else crc << 1
        crc &= 0xFFFFFFFF
    return crc


def section(body):
    return b'\0' + body + struct.pack('>I', crc_mpeg(body))


PAT = section(bytes.fromhex('00b00d0001c100000001f000'))
PMT = section(bytes.fromhex('02b0120001c10000e101f0000fe101f000'))
SEG_FRAMES, FRAME_TICKS = 94, 1920  # AAC frames of 1024 samples at 48 kHz, 90 kHz clock: ~2 s


def ts_packets(pid, payload, cc):
    out, first = b'', True
    while payload:
        part, payload = payload[:184], payload[184:]
        head = bytes([0x47, (0x40 if first else 0) | pid >> 8, pid & 255])
        if len(part) < 184:
            gap = 183 - len(part)
            out += head + bytes([0x30 | cc & 15, gap]) + (b'\0' + b'\xff' * (gap - 1) if gap else b'') + part
        else:
            out += head + bytes([0x10 | cc & 15]) + part
        cc, first = cc + 1, False
    return out, cc


def segment(n):
    """MPEG-TS segment n of an endless silent mono AAC stream (ADTS in PES on PID 0x101)."""
    frame = b'\x01\x18\x20\x07'
    ln = 7 + len(frame)
    adts = bytes([0xFF, 0xF1, 0x4C, 0x40, ln >> 3 & 255, (ln & 7) << 5 | 0x1F, 0xFC]) + frame
    out = ts_packets(0, PAT.ljust(184, b'\xff'), n)[0] + ts_packets(0x1000, PMT.ljust(184, b'\xff'), n)[0]
    cc = 0
    for f in range(0, SEG_FRAMES, 10):
        pts = ((n * SEG_FRAMES + f) * FRAME_TICKS + 90000) & (2 ** 33 - 1)
        es = adts * min(10, SEG_FRAMES - f)
        p = bytes([0x21 | (pts >> 29) & 0x0E, pts >> 22 & 255, (pts >> 14) & 0xFE | 1, pts >> 7 & 255, (pts << 1) & 0xFE | 1])
        pes = b'\0\0\x01\xc0' + struct.pack('>H', 8 + len(es)) + b'\x80\x80\x05' + p + es
        pkts, cc = ts_packets(0x101, pes, cc)
        out += pkts
    return out


def media_playlist(first, count, end):
    d = SEG_FRAMES * 1024 / 48000
    lines = ['#EXTM3U', '#EXT-X-VERSION:3', '#EXT-X-TARGETDURATION:3', f'#EXT-X-MEDIA-SEQUENCE:{first}']
    for n in range(first, first + count):
        lines += [f'#EXTINF:{d:.3f},', f'https://{hosts()[1]}/hls/seg/{n}.ts']
    return '\n'.join(lines + (['#EXT-X-ENDLIST'] if end else [])) + '\n'


def page(title, body):
    return f'<!doctype html><html><head><meta charset="utf-8"><title>{title}</title></head><body><h1>{title}</h1>{body}</body></html>'


# ---------- HTTP ----------

class Reply(Exception):
    def __init__(self, code, body=None, ctype='application/json; charset=utf-8', headers=()):
        super().__init__(code)
        self.code, self.body, self.ctype, self.headers = code, body, ctype, list(headers)


ROUTES = []


def route(method, pattern):
    def add(f):
        ROUTES.append((method, re.compile(pattern + r'\Z'), f))
        return f
    return add


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    server_version = 'renvibex-stub/1'
    timeout = 60

    def setup(self):
        self.request.settimeout(30)
        self.request.do_handshake()
        super().setup()

    def do_GET(self):
        self.serve('GET')

    def do_HEAD(self):
        self.serve('HEAD')

    def do_POST(self):
        self.serve('POST')

    def do_DELETE(self):
        self.serve('DELETE')

    def serve(self, method):
        n = int(self.headers.get('Content-Length') or 0)
        self.body = self.rfile.read(n) if n else b''
        url = urlsplit(self.path)
        self.q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        self.user = None
        try:
            for m, pattern, f in ROUTES:
                match = pattern.match(url.path)
                if match and (m == method or (method == 'HEAD' and m == 'GET') or method in m.split('|')):
                    if url.path.startswith('/api-mdb/'):
                        self.check_key()
                    with LOCK:
                        result = f(self, *match.groups())
                    raise Reply(200, result) if not isinstance(result, Reply) else result
            raise Reply(404, {'error': 'no such path'})
        except Reply as r:
            self.reply(r, method == 'HEAD')
        except Exception as e:  # keeps serving after a bug, and says what went wrong
            self.reply(Reply(500, {'error': repr(e)}), method == 'HEAD')

    def reply(self, r, head):
        body = r.body
        if r.ctype.startswith('application/json'):
            body = json.dumps(body, ensure_ascii=False).encode()
        elif isinstance(body, str):
            body = body.encode()
        self.send_response(r.code)
        self.send_header('Content-Type', r.ctype)
        for k, v in r.headers:
            self.send_header(k, v)
        if not callable(body):
            self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if not head:
            body(self.wfile) if callable(body) else self.wfile.write(body)

    def check_key(self):
        key = self.headers.get('userkey')
        if key and key not in S.users:
            raise Reply(401, {'error': 'unknown userkey'})
        self.user = S.users.get(key)

    def need_user(self):
        if self.user is None:
            raise Reply(401, {'error': 'sign in first'})
        return self.user

    def json_body(self):
        try:
            return json.loads(self.body or b'null')
        except ValueError:
            raise Reply(400, {'error': 'bad json'})

    def voter(self):
        return f'u{self.user["id"]}' if self.user else self.headers.get('Device-Id') or self.client_address[0]


def movie(mid):
    if mid not in S.movies:
        raise Reply(404, {'error': 'no such movie'})
    return S.movies[mid]


# The app's own API (api.service.example/api-mdb/, also films.example/api-mdb/)

@route('GET', '/api-mdb/version/')
def version(h):
    # an account with "_version" already runs that release (the up-to-date answer)
    return dict(S.site['version'], version=h.user['_version']) if h.user and '_version' in h.user else S.site['version']


@route('GET', '/api-mdb/domain/')
def domain(h):
    return S.site['domain']


@route('GET', '/api-mdb/content/')
def content(h):
    cat = (h.headers.get('Category') or 'all').lower()
    items = filtered(h.q, cat, h.headers.get('age-restricted', '').lower() == 'true')
    p = number(h.q, 'page') or 1
    size = S.page_size
    nxt = f'{API}content/?page={p + 1}' if len(items) > p * size else None
    return {'next_page': nxt, 'items': [movie_out(m) for m in items[(p - 1) * size:p * size]]}


@route('GET', r'/api-mdb/content/(\w+)/')
def full_movie(h, mid):
    return movie_out(movie(mid))


@route('POST', r'/api-mdb/content/(\w+)/rating/?')
def rate(h, mid):
    m, body = movie(mid), h.json_body()
    r = body.get('rating') if isinstance(body, dict) else None
    if not isinstance(r, int) or not 1 <= r <= 10:
        raise Reply(400, {'error': 'rating must be 1..10'})
    S.votes.setdefault(mid, {})[h.voter()] = r
    value, votes = rating(m)
    return {'new_rating': {'rating': {'global': value}, 'vote_num': votes}}


@route('GET', r'/api-mdb/comments/(\w+)/')
def comments(h, mid):
    movie(mid)
    return S.comments.get(mid, [])


@route('POST', r'/api-mdb/comments/(\w+)/')
def comment(h, mid):
    movie(mid)
    text = h.q.get('add', '').strip()
    if not text:
        raise Reply(400, {'error': 'empty comment'})
    S.comments.setdefault(mid, []).append({'date': now_text(), 'autor': h.user['name'] if h.user else 'Гость', 'text': text})
    return {}


@route('GET', '/api-mdb/collections/')
def collections(h):
    return {'collections': [{'id': c['id'], 'title': c['title'], 'poster': img('collection', c['id'])} for c in S.collections]}


@route('GET', r'/api-mdb/collections/(\d+)/')
def collection(h, cid):
    c = next((c for c in S.collections if c['id'] == int(cid)), None)
    if c is None:
        raise Reply(404, {'error': 'no such collection'})
    return {'movies': [movie_out(S.movies[i]) for i in c['movies']]}


@route('GET', r'/api-mdb/cast/(\d+)/')
def cast(h, pid):
    p = S.people.get(pid)
    if p is None:
        raise Reply(404, {'error': 'no such person'})
    return dict(p, poster=img('person', pid), **by_role(pid))


@route('GET', '/api-mdb/regkey/')
def regkey(h):
    S.regkeys += 1
    main = S.site['domain']['main_domain']
    return {'qrpic': img('qr', f'reg{S.regkeys}'), 'qrlink': f'https://{main}/register/?code=reg{S.regkeys}'}


@route('GET', '/api-mdb/user/')
def user(h):
    u = h.need_user()
    return dict(public(u), devices=sorted(S.devices[u['id']].values()))


@route('GET|POST|DELETE', '/api-mdb/user/devices/')
def devices(h):
    u = h.need_user()
    mine, dev = S.devices[u['id']], h.headers.get('Device-Id') or h.client_address[0]
    if 'del' in h.q:
        mine.pop(dev, None)
        return {'success': True, 'status_message': 'Устройство удалено'}
    if 'add' not in h.q:
        raise Reply(400, {'success': False, 'status_message': 'add or del'})
    if dev not in mine and len(mine) >= u['_max_devices']:
        return {'success': False, 'status_message': 'Достигнут лимит устройств'}
    mine[dev] = h.headers.get('Device-Name') or dev
    return {'success': True, 'status_message': 'Устройство добавлено'}


@route('GET', '/api-mdb/orders/')
def orders(h):
    return S.orders[h.need_user()['id']]


@route('POST', '/api-mdb/orders/')
def order(h):
    u, text = h.need_user(), h.q.get('add', '').strip()
    if not text:
        return {'success': False, 'status_message': 'Пустой запрос'}
    m = next((m for m in S.movies.values() if m['title'].lower() in text.lower()), None)
    S.orders[u['id']].insert(0, {'date': now_text(), 'text': text, 'approved': 1 if m else 0,
                                 'movie_id': m['id'] if m else 'false', 'movie_title': m['title'] if m else 'false'})
    return {'success': True, 'status_message': 'Уже есть: ' + m['title'] if m else 'Запрос принят'}


@route('GET|POST|DELETE', '/api-mdb/notif/')
def notif(h):
    mine = S.notif[h.need_user()['id']]
    if h.command == 'GET':
        return {'notif_list': [short(S.movies[i]) for i in mine if i in S.movies]}
    for i in split(h.q.get('add')):
        if i in S.movies and i not in mine:
            mine.append(i)
    if h.command == 'DELETE' or 'del' in h.q:
        mine[:] = [i for i in mine if i != h.q.get('del')]
    return {}


@route('POST', '/api-mdb/push/')
def push(h):
    body = h.json_body()
    if h.q.get('action') != 'register' or not isinstance(body, dict) or not body.get('token'):
        raise Reply(400, {'error': 'action=register and {"token"} expected'})
    S.push[h.headers.get('Device-Id') or h.client_address[0]] = {'token': body['token'], 'user': h.user and h.user['id']}
    return {}


SEARCH_CAT = 999  # the app's search tab asks this category for every channel


@route('GET', '/api-mdb/channels/?')
def tv_categories(h):
    return S.tv['categories']


@route('GET', r'/api-mdb/channels/(\d+)/?')
def tv_channels(h, cat):
    return [channel_out(c) for c in S.tv['channels'] if int(cat) in (c['_cat'], SEARCH_CAT)]


@route('GET', r'/api-mdb/channels/(\d+)/(\d+)/?')
def tv_channel(h, cat, cid):
    c = next((c for c in S.tv['channels'] if int(cat) in (c['_cat'], SEARCH_CAT) and c['id'] == int(cid)), None)
    if c is None:
        raise Reply(404, {'error': 'no such channel'})
    return channel_out(c)


# Other hosts: api.bhcesh.me, main_domain, stream and TV hosts, player pages, images

@route('GET', '/franchise/details')
def details(h):
    return franchise(h.q, True)


@route('GET', '/clone/franchise/details')
def details_mirror(h):
    return franchise(h.q, False)


@route('GET', r'/t/data/(\w+)\.json')
def torrents(h, mid):
    hsh = torrent_hash()
    return [{k: v.replace('{hash}', hsh) for k, v in t.items()} for t in S.site['torrents']['lists'].get(mid, [])]


@route('GET', '/api-movies/')
def api_movies(h):
    return player2(h.q)


@route('GET', r'/q/(\w+)(?:/(\w+)/(\w+))?')
def qualities(h, mid, s, e):
    movie(mid)
    name = f'{mid}-{s}-{e}' if s else mid
    return {'master': f'https://{hosts()[1]}/hls/{name}/master.m3u8'}


@route('GET', r'/hls/([\w-]+)/master\.m3u8')
def master(h, name):
    lines = ['#EXTM3U']
    for q, (w, hh, bw) in {'360': (640, 360, 800000), '720': (1280, 720, 2500000)}.items():
        lines += [f'#EXT-X-STREAM-INF:BANDWIDTH={bw},RESOLUTION={w}x{hh}', f'https://{hosts()[1]}/hls/{name}/{q}.m3u8']
    return Reply(200, '\n'.join(lines) + '\n', 'application/vnd.apple.mpegurl')


@route('GET', r'/hls/([\w-]+)/(\d+)\.m3u8')
def variant(h, name, q):
    return Reply(200, media_playlist(0, 10, True), 'application/vnd.apple.mpegurl')


@route('GET', r'/hls/seg/(\d+)\.ts')
def ts(h, n):
    return Reply(200, segment(int(n)), 'video/mp2t')


@route('GET', r'/tv/(\d+)/index\.m3u8')
def tv_stream(h, cid):
    c = next((c for c in S.tv['channels'] if c['id'] == int(cid)), None)
    if c is None or c['online'] == 'false':
        raise Reply(404, {'error': 'channel offline'})
    if '{tv_token}' in c['url'] and h.q.get('token') not in [u.get('tv_token') for u in S.users.values()]:
        raise Reply(403, {'error': 'bad tv token'})
    seg = SEG_FRAMES * 1024 / 48000
    utc = number(h.q, 'utc')
    if utc and not c['timeshift']:
        raise Reply(400, {'error': 'no timeshift on this channel'})
    first = int((utc or time.time() - 5 * seg) / seg)
    return Reply(200, media_playlist(first, 5, False), 'application/vnd.apple.mpegurl')


@route('GET', r'/.+\.(?:png|webp|jpg)')
def image(h):
    return Reply(200, picture(urlsplit(h.path).path), 'image/png', [('Cache-Control', 'max-age=86400')])


@route('GET', '/app/update.apk')
def update_apk(h):
    return Reply(200, apk(), 'application/vnd.android.package-archive')


def send_file(h, name, ranges):
    """The byte pattern as a file; with ranges, Range/If-Range give 206/416."""
    size = number(h.q, 'size') or BLOB_SIZE
    rate = number(h.q, 'rate')
    tag = f'"blob-{size}"'
    ext = name.rsplit('.', 1)[-1].lower()
    heads = [('ETag', tag), ('Last-Modified', 'Mon, 01 Jan 2024 00:00:00 GMT'),
             ('Content-Disposition', f"attachment; filename*=UTF-8''{quote(name)}")]
    start, end, code = 0, size - 1, 200
    rng = h.headers.get('Range')
    if ranges:
        heads.append(('Accept-Ranges', 'bytes'))
        m = re.fullmatch(r'bytes=(\d*)-(\d*)', (rng or '').strip())
        if m and m.group(1) + m.group(2) and h.headers.get('If-Range', tag) == tag:
            if m.group(1):
                start, end = int(m.group(1)), min(int(m.group(2) or size - 1), size - 1)
            else:
                start = max(0, size - int(m.group(2)))
            if start > end:
                raise Reply(416, b'', 'text/plain', [('Content-Range', f'bytes */{size}')])
            code = 206
            heads.append(('Content-Range', f'bytes {start}-{end}/{size}'))
    heads.append(('Content-Length', str(end + 1 - start)))

    def write(out):
        step = 16384
        for p in range(start, end + 1, step):
            out.write(blob(p, min(p + step, end + 1) - 1))
            if rate:
                time.sleep(step / rate)
    return Reply(code, write, 'video/x-matroska' if ext == 'mkv' else 'video/mp4', heads)


@route('GET', r'/files/norange/(.+)')
def file_no_range(h, name):
    return send_file(h, name, False)


@route('GET', r'/files/(.+)')
def file_ranged(h, name):
    return send_file(h, name, True)


@route('GET', '/dl/')
def download(h):
    parts = urlsplit(h.q.get('url', '')).path.strip('/').split('/')
    return send_file(h, '-'.join(parts[1:] or ['movie']) + '.mp4', True)


@route('GET', '/(?:watch|proxy)/')
def redirect(h):
    return Reply(302, b'', 'text/plain', [('Location', h.q.get('url') or '/')])


@route('GET', r'/(embed|trailer)/(\w+)(?:/(\w+)/(\w+))?')
def player_page(h, kind, mid, s, e):
    m, sh = movie(mid), hosts()[1]
    name = f'{mid}-{s}-{e}' if s else mid
    main = S.site['domain']['main_domain']
    return Reply(200, page(m['title'] + (f' {s}x{e}' if s else '') + (' (трейлер)' if kind == 'trailer' else ''),
                           f'<video controls autoplay src="https://{sh}/hls/{name}/master.m3u8"></video>'
                           f'<p><a href="https://{main}/files/{name}.mp4" download>Скачать</a> '
                           f'<a href="https://{main}/files/norange/{name}.mp4" download>Скачать (без докачки)</a></p>'),
                 'text/html; charset=utf-8')


@route('GET', r'/embed/movie/(\d+)/?')
def player_page_by_collapse_id(h, cid):
    """The player page as the player-1 host links it: the movie by collapse_id, the episode by query."""
    m = next((x for x in S.movies.values() if x.get('collapse_id') == cid), None)
    if m is None:
        raise Reply(404, {'error': 'unknown id'})
    return player_page(h, 'embed', m['id'], h.q.get('season'), h.q.get('episode'))


@route('GET', '/(ad|pro|register)/')
def plain_page(h, kind):
    return Reply(200, page({'ad': 'Реклама', 'pro': 'Премиум', 'register': 'Регистрация'}[kind], '<p>Stand-in page.</p>'),
                 'text/html; charset=utf-8')


@route('GET', '/faq.html')
def faq(h):
    return Reply(200, page('FAQ', '<p>Stand-in FAQ.</p>'), 'text/html; charset=utf-8')


@route('GET', '/_stub/state')
def state(h):
    return {'devices': S.devices, 'push': S.push, 'notif': S.notif, 'orders': S.orders, 'votes': S.votes,
            'comments': {k: len(v) for k, v in S.comments.items()}, 'torrent_hash': torrent_hash()}


@route('POST', '/_stub/reset')
def reset(h):
    S.__init__()
    return {}


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        print('connection error from %s: %r' % (client_address[0], sys.exc_info()[1]), file=sys.stderr)


def check_hosts():
    """Warns about any host named in the data that stubs/hosts does not map."""
    with open(os.path.join(HERE, 'hosts')) as f:
        known = {n for line in f for n in line.split('#')[0].split()[1:]}
    text = ''.join(open(p, encoding='utf-8').read() for p in glob.glob(os.path.join(HERE, 'data', '*.json')))
    for name in sorted(set(re.findall(r'https://([\w.-]+)', text)) - known):
        print('warning: %s is not in stubs/hosts' % name, file=sys.stderr)


def main():
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get('STUB_PORT', 443))
    out = os.path.join(ROOT, 'target', 'stubs')
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.environ.get('STUB_CERT', os.path.join(out, 'server.crt')),
                        os.environ.get('STUB_KEY', os.path.join(out, 'server.key')))
    ctx.set_alpn_protocols(['http/1.1'])
    check_hosts()
    server = Server(('127.0.0.1', port), Handler)
    server.socket = ctx.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    print('renvibex stand-in server on https://127.0.0.1:%d' % port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
