#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: every resource that ships under res/
is pinned to the id that R.java gives it, so the hand-made R.java stays valid.
Run after adding or removing a resource:  python3 tools/gen_public.py"""
import os, re, glob

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
R_JAVA = os.path.join(ROOT, 'src/main/java/com/evtanor/pororocamera/R.java')

ids = {}
kind = None
for line in open(R_JAVA, encoding='utf-8'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.search(r'static final int (\w+) = (0x[0-9a-fA-F]+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)

shipped, layout_ids = set(), set()
for path in glob.glob(os.path.join(RES, '*', '*')):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    name = os.path.basename(path)
    if folder != 'values':
        shipped.add((folder, name.split('.')[0]))
        if path.endswith('.xml'):
            layout_ids.update(re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()))
        continue
    if name in ('public.xml', 'ids.xml'):
        continue
    text = open(path, encoding='utf-8').read()
    for tag, attrs, res in re.findall(r'<(string-array|string|dimen|integer|style|attr|array|item)\b([^>]*?)\bname="([^"]+)"', text):
        if tag == 'item':
            m = re.search(r'type="(\w+)"', attrs)
            if not m:
                continue
            tag = m.group(1)
        tag = {'string-array': 'array'}.get(tag, tag)
        shipped.add((tag, res.replace('.', '_')))
        if tag == 'style':
            shipped.add(('style', res))
shipped.update(('id', i) for i in layout_ids)

rows, id_rows = [], []
for (kind, name), value in sorted(ids.items(), key=lambda kv: kv[1]):
    if (kind, name) in shipped:
        real = name
        if kind == 'style':
            real = {'OnScreenHintTextAppearance_Small': 'OnScreenHintTextAppearance.Small',
                    'Animation_OnScreenHint': 'Animation.OnScreenHint'}.get(name, name)
        rows.append('    <public type="%s" name="%s" id="%s" />' % (kind, real, value))
        if kind == 'id':
            id_rows.append('    <item type="id" name="%s" />' % name)
head = '<?xml version="1.0" encoding="utf-8"?>\n<!-- Made by tools/gen_public.py from R.java: do not edit. -->\n<resources>\n'
with open(os.path.join(RES, 'values/public.xml'), 'w', encoding='utf-8') as f:
    f.write(head + '\n'.join(rows) + '\n</resources>\n')
with open(os.path.join(RES, 'values/ids.xml'), 'w', encoding='utf-8') as f:
    f.write(head + '\n'.join(id_rows) + '\n</resources>\n')
missing = sorted(k for k in shipped if k not in ids and k[0] != 'style')
if missing:
    print('not in R.java (no fixed id):', missing)
