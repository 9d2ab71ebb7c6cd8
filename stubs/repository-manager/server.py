#!/usr/bin/env python3
"""Stand-in for the repository manager the bootstrap talks to (Python 3 standard library only).

Serves Maven-layout folders on 127.0.0.1 and answers the repository manager's search:
  GET /repo/<maven path>                      a file of the first --root folder holding it
  GET /nexus/service/local/lucene/search?g=&a=&v=&p=&c=
                                              searchNGResponse XML listing the artifacts of the FIRST
                                              --root folder (the hosted one); g and a match exactly or,
                                              with a trailing '*', as a prefix; p filters the extension,
                                              c the classifier. Later --root folders (e.g. ~/.m2/repository,
                                              standing in for a proxied public repository) are served, not listed.

  server.py serve --port 8081 --root DIR [--root DIR2 ...]   (--port 0 picks a free port; the first
                                              line printed is "Serving http://127.0.0.1:<port>")
  server.py seed DIR --reactor ROOT           deploys ROOT/pom.xml and each module's pom and built
                                              target/<artifactId>-<version>.jar into DIR
  server.py seed DIR --zip FOLDER --coords g:a:v   deploys FOLDER zipped as g:a:v (zip) with a pom
  server.py seed DIR --pom POM --jar JAR      deploys JAR with POM at the coordinates POM names
"""
import argparse
import os
import shutil
import sys
import xml.etree.ElementTree as ET
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse
from xml.sax.saxutils import escape

SKIP = ('.sha1', '.md5', '.asc', '.sha256', '.sha512', '.lastUpdated', '.repositories')


def artifacts(root):
    """(groupId, artifactId, version, [(classifier, extension)]) of each version folder of a Maven tree."""
    for folder, _dirs, files in os.walk(root):
        rel = os.path.relpath(folder, root).split(os.sep)
        if len(rel) < 3:
            continue
        g, a, v = '.'.join(rel[:-2]), rel[-2], rel[-1]
        prefix, links = a + '-' + v, []
        for f in sorted(files):
            if not f.startswith(prefix) or f.endswith(SKIP):
                continue
            rest = f[len(prefix):]
            if rest.startswith('.'):
                links.append(('', rest[1:]))
            elif rest.startswith('-') and '.' in rest:
                c, e = rest[1:].split('.', 1)
                links.append((c, e))
        if links:
            yield g, a, v, links


def matches(value, wanted):
    if not wanted:
        return True
    return value.startswith(wanted[:-1]) if wanted.endswith('*') else value == wanted


def search(root, q):
    hits = []
    for g, a, v, links in artifacts(root):
        links = [l for l in links if matches(l[1], q.get('p')) and matches(l[0], q.get('c'))]
        if links and matches(g, q.get('g')) and matches(a, q.get('a')) and matches(v, q.get('v')):
            hits.append((g, a, v, links))
    x = ['<searchNGResponse><totalCount>%d</totalCount><from>-1</from><count>-1</count>'
         '<tooManyResults>false</tooManyResults><collapsed>false</collapsed>' % len(hits),
         '<repoDetails><repositoryDetail><repositoryId>hosted</repositoryId><repositoryName>hosted</repositoryName>'
         '<repositoryContentClass>maven2</repositoryContentClass><repositoryKind>hosted</repositoryKind>'
         '<repositoryPolicy>MIXED</repositoryPolicy><repositoryURL>/repo/</repositoryURL></repositoryDetail></repoDetails><data>']
    for g, a, v, links in hits:
        x.append('<artifact><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>'
                 '<artifactHits><artifactHit><repositoryId>hosted</repositoryId><artifactLinks>' % tuple(map(escape, (g, a, v))))
        for c, e in links:
            x.append('<artifactLink>%s<extension>%s</extension></artifactLink>'
                     % ('<classifier>%s</classifier>' % escape(c) if c else '', escape(e)))
        x.append('</artifactLinks></artifactHit></artifactHits></artifact>')
    x.append('</data></searchNGResponse>')
    return ''.join(x).encode('utf-8')


class Handler(BaseHTTPRequestHandler):
    roots = []

    def do_GET(self):
        self.answer(True)

    def do_HEAD(self):
        self.answer(False)

    def answer(self, body):
        url = urlparse(self.path)
        if url.path == '/nexus/service/local/lucene/search':
            q = {k: v[0] for k, v in parse_qs(url.query).items()}
            return self.send(200, 'application/xml', search(self.roots[0], q), body)
        if url.path.startswith('/repo/') and '..' not in url.path:
            for root in self.roots:
                f = os.path.join(root, url.path[len('/repo/'):])
                if os.path.isfile(f):
                    with open(f, 'rb') as fh:
                        return self.send(200, 'application/octet-stream', fh.read(), body)
        self.send(404, 'text/plain', b'not found', body)

    def send(self, code, ctype, data, body):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        if body:
            self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write('%s\n' % (fmt % args))


def pom_coords(pom):
    ns = {'m': 'http://maven.apache.org/POM/4.0.0'}
    p = ET.parse(pom).getroot()
    get = lambda path: (p.findtext('m:' + path, namespaces=ns) or '').strip()
    return (get('groupId') or get('parent/m:groupId'), get('artifactId'), get('version') or get('parent/m:version'),
            get('packaging') or 'jar')


def deploy(repo, g, a, v, files):
    d = os.path.join(repo, *g.split('.'), a, v)
    os.makedirs(d, exist_ok=True)
    for src, ext in files:
        shutil.copyfile(src, os.path.join(d, '%s-%s.%s' % (a, v, ext)))
    print('deployed %s:%s:%s %s' % (g, a, v, [e for _, e in files]))


def seed(args):
    if args.reactor:
        deploy(args.repo, *pom_coords(os.path.join(args.reactor, 'pom.xml'))[:3], [(os.path.join(args.reactor, 'pom.xml'), 'pom')])
        for m in sorted(os.listdir(args.reactor)):
            pom = os.path.join(args.reactor, m, 'pom.xml')
            if not os.path.isfile(pom):
                continue
            g, a, v, _packaging = pom_coords(pom)
            jar = os.path.join(args.reactor, m, 'target', '%s-%s.jar' % (a, v))
            if os.path.isfile(jar):
                deploy(args.repo, g, a, v, [(pom, 'pom'), (jar, 'jar')])
    if args.pom:
        deploy(args.repo, *pom_coords(args.pom)[:3], [(args.pom, 'pom'), (args.jar, 'jar')])
    if args.zip:
        g, a, v = args.coords.split(':')
        zpath = os.path.join(args.repo, a + '.zip.tmp')
        with zipfile.ZipFile(zpath, 'w', zipfile.ZIP_DEFLATED) as z:
            for folder, _d, files in os.walk(args.zip):
                for f in files:
                    full = os.path.join(folder, f)
                    z.write(full, os.path.relpath(full, args.zip))
        pom = zpath + '.pom'
        with open(pom, 'w') as fh:
            fh.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>%s'
                     '</groupId><artifactId>%s</artifactId><version>%s</version><packaging>zip</packaging></project>' % (g, a, v))
        deploy(args.repo, g, a, v, [(pom, 'pom'), (zpath, 'zip')])
        os.remove(zpath)
        os.remove(pom)


def main():
    ap = argparse.ArgumentParser(description='Stand-in repository manager (loopback only).')
    sub = ap.add_subparsers(dest='cmd', required=True)
    s = sub.add_parser('serve')
    s.add_argument('--port', type=int, default=8081)
    s.add_argument('--root', action='append', required=True)
    d = sub.add_parser('seed')
    d.add_argument('repo')
    d.add_argument('--reactor')
    d.add_argument('--zip')
    d.add_argument('--coords')
    d.add_argument('--pom')
    d.add_argument('--jar')
    args = ap.parse_args()
    if args.cmd == 'seed':
        return seed(args)
    Handler.roots = [os.path.abspath(os.path.expanduser(r)) for r in args.root]
    httpd = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('Serving http://127.0.0.1:%d' % httpd.server_address[1], flush=True)
    httpd.serve_forever()


if __name__ == '__main__':
    main()
