#!/usr/bin/env python3
"""Pins the ids of the hand-written R.java on the resources that src/main/res holds.

aapt numbers resources itself unless res/values/public.xml names an id for each; R.java's ids are fixed, so the
build writes src/main/res/values/public.xml (and ids.xml for R.id) from R.java before aapt runs, for every
resource of R.java that the res/ tree defines."""
import os, re, sys

root = sys.argv[1] if len(sys.argv) > 1 else '.'
res = os.path.join(root, 'src/main/res')
rjava = open(os.path.join(root, 'src/main/java/com/ixsarix/uniphone/R.java')).read()
ids, kind = {}, None
for line in rjava.splitlines():
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
    if m and kind != 'styleable':
        ids.setdefault(kind, {})[m.group(1)] = int(m.group(2), 0)

tags = {'string': 'string', 'bool': 'bool', 'integer': 'integer', 'color': 'color', 'dimen': 'dimen',
        'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'style': 'style', 'attr': 'attr'}
defined = set()
for folder in os.listdir(res):
    base = folder.split('-')[0]
    for f in os.listdir(os.path.join(res, folder)):
        if base != 'values':
            defined.add((base, f.split('.')[0]))
        elif f not in ('public.xml', 'ids.xml'):
            text = open(os.path.join(res, folder, f)).read()
            for tag, name in re.findall(r'<([\w-]+)\s+name="([\w.]+)"', text):
                if tag in tags:
                    defined.add((tags[tag], name.replace('.', '_')))
            for typ, name in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text) + \
                    [(t, n) for n, t in re.findall(r'<item\s+name="(\w+)"\s+type="(\w+)"', text)]:
                defined.add((typ, name))

out = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by build/public_ids.py from R.java; do not edit. -->', '<resources>']
for kind in sorted(ids):
    for name, value in sorted(ids[kind].items(), key=lambda e: e[1]):
        if kind == 'id' or (kind, name) in defined:
            out.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, name, value))
out.append('</resources>')
values = os.path.join(res, 'values')
open(os.path.join(values, 'public.xml'), 'w').write('\n'.join(out) + '\n')
open(os.path.join(values, 'ids.xml'), 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
    ''.join('    <item type="id" name="%s" />\n' % n for n in sorted(ids.get('id', {}))) + '</resources>\n')
