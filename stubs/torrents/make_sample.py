# Makes the libtorrent4j stand-in's sample swarm: renvibex-sample/ content + renvibex-sample.torrent.
import hashlib, os
def be(o):
    if isinstance(o, int): return b"i%de" % o
    if isinstance(o, str): o = o.encode()
    if isinstance(o, bytes): return b"%d:%s" % (len(o), o)
    if isinstance(o, list): return b"l" + b"".join(map(be, o)) + b"e"
    return b"d" + b"".join(be(k) + be(o[k]) for k in sorted(o)) + b"e"
def pattern(seed, n):
    out, i = b"", 0
    while len(out) < n: out += hashlib.sha1(b"%s-%d" % (seed, i)).digest(); i += 1
    return out[:n]
name, PL = "renvibex-sample", 16384
files = [(["sample.mp4"], pattern(b"sample", 110000)),
         (["extras", "trailer.mp4"], pattern(b"trailer", 20000)),
         (["readme.txt"], b"Sample swarm for the libtorrent4j stand-in: two patterned .mp4 files and this note.\n")]
os.chdir(os.path.dirname(os.path.abspath(__file__)))
for path, data in files:
    p = os.path.join(name, *path); os.makedirs(os.path.dirname(p), exist_ok=True)
    open(p, "wb").write(data)
blob = b"".join(d for _, d in files)
pieces = b"".join(hashlib.sha1(blob[i:i + PL]).digest() for i in range(0, len(blob), PL))
info = {"name": name, "piece length": PL, "pieces": pieces,
        "files": [{"length": len(d), "path": p} for p, d in files]}
open(name + ".torrent", "wb").write(be({"info": info}))
h = hashlib.sha1(be(info)).hexdigest()
print(h, "magnet:?xt=urn:btih:%s&dn=%s" % (h, name))
