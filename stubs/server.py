#!/usr/bin/env python3
"""Stand-in for the sightings server, and for the two outside submission services that API reads.

Start it alone with `python3 stubs/server.py [port]` (port 18734 by default); it listens on
127.0.0.1. It serves fullpokedex (from pokedex.json), pokesearch, pokesighting, pokebatchsighting
and the placeholder image of each Pokémon. Requests for http://<outside host>/api/v1/submissions
reach it as a proxy (http.proxyHost and http.proxyPort): it answers them from submissions.json.
Sightings are kept in memory while it runs.
"""
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
POKEDEX = json.load(open(os.path.join(HERE, 'pokedex.json')))
SUBMISSIONS = json.load(open(os.path.join(HERE, 'submissions.json')))
PLACEHOLDER = open(os.path.join(HERE, 'placeholder.png'), 'rb').read()
FIELDS = ('pokemon_id', 'last_seen', 'latitude', 'longitude')

sightings = []
imported = set()
lock = threading.Lock()


def inside(item, latitude, longitude, half_latitude, half_longitude):
    return abs(item['latitude'] - latitude) <= half_latitude and abs(item['longitude'] - longitude) <= half_longitude


def around(query):
    """Submissions in the box around latitude/longitude that a map at zoomLevel shows."""
    half = 180 / 2 ** float(query['zoomLevel'])
    return lambda s: inside(s, float(query['latitude']), float(query['longitude']), half, half)


def within(query):
    """Submissions between the query's min and max corners."""
    low, high = (float(query['minLatitude']), float(query['minLongitude'])), (float(query['maxLatitude']), float(query['maxLongitude']))
    return lambda s: low[0] <= s['latitude'] <= high[0] and low[1] <= s['longitude'] <= high[1]


SERVICES = {'pokeradar.us-west-2.elasticbeanstalk.com': around, 'www.pokemonradargo.com': within}


def store(pokemon_id, latitude, longitude, last_seen, source):
    sighting = {'id': len(sightings) + 1, 'pokemon_id': pokemon_id, 'latitude': latitude,
                'longitude': longitude, 'last_seen': last_seen, 'source': source}
    sightings.append(sighting)
    return sighting


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body, kind='application/json'):
        if not isinstance(body, bytes):
            body = (json.dumps(body) if kind == 'application/json' else body).encode()
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        query = {key: values[0] for key, values in parse_qs(url.query).items()}
        try:
            if url.hostname in SERVICES and url.path == '/api/v1/submissions':
                keep = SERVICES[url.hostname](query)
                return self.reply(200, {'data': [s for s in SUBMISSIONS if keep(s)]})
            name = url.path.strip('/')
            if name == 'fullpokedex':
                base = 'http://%s/images/' % self.headers['Host']
                return self.reply(200, [dict(p, image='%s%d.png' % (base, p['id'])) for p in POKEDEX])
            if name == 'pokesearch':
                latitude, longitude = float(query['latitude']), float(query['longitude'])
                half_latitude, half_longitude = float(query['latitudeDelta']) / 2, float(query['longitudeDelta']) / 2
                pokemon_id = int(query.get('pokemon_id', 0))
                with lock:
                    found = [s for s in sightings if inside(s, latitude, longitude, half_latitude, half_longitude)
                             and pokemon_id in (0, s['pokemon_id'])]
                return self.reply(200, found)
            if name.startswith('images/'):
                return self.reply(200, PLACEHOLDER, 'image/png')
        except (KeyError, ValueError) as error:
            return self.reply(400, 'Bad query: %s' % error, 'text/plain')
        self.reply(404, 'Not found', 'text/plain')

    def do_POST(self):
        name = urlsplit(self.path).path.strip('/')
        try:
            body = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))) or 'null')
        except ValueError:
            return self.reply(400, 'The body is not JSON', 'text/plain')
        if name == 'pokesighting':
            missing = [field for field in FIELDS if not isinstance(body, dict) or body.get(field) is None]
            if missing:
                return self.reply(400, 'Missing field: %s' % ', '.join(missing), 'text/plain')
            if body['pokemon_id'] not in [p['id'] for p in POKEDEX]:
                return self.reply(400, 'Unknown Pokemon: %s' % body['pokemon_id'], 'text/plain')
            with lock:
                sighting = store(body['pokemon_id'], body['latitude'], body['longitude'], body['last_seen'], 'pokegear')
            return self.reply(200, sighting)
        if name == 'pokebatchsighting':
            batch = body.get('data', []) if isinstance(body, dict) else body
            added = 0
            with lock:
                for item in batch:
                    key = (item['source'], item['id'])
                    if key not in imported:
                        imported.add(key)
                        store(item['pokemon_id'], item['latitude'], item['longitude'], item['last_seen'], item['source'])
                        added += 1
            return self.reply(200, {'stored': added})
        self.reply(404, 'Not found', 'text/plain')

    def log_message(self, format, *args):
        pass


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18734
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
