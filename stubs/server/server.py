#!/usr/bin/env python3
"""Stand-in for the app's servers (deals.example, shop.example, api.example, dealsite.example,
payments.example, shopway.example, dealsapp.example, couponyar.example) and for the Metrix
attribution service (cdn.metrix.ir, sdk-sentry.metrix.ir), so the app and its tests run on this
machine. Python 3 standard library only. Serves HTTPS on 127.0.0.1:443 (cert.pem/key.pem) and
HTTP on 127.0.0.1:80; STUB_HTTPS_PORT / STUB_HTTP_PORT change the ports. The catalogue comes from
data.json; users' work (accounts, baskets, purchases, wallet ...) lives in memory until it stops.
It stands in for the SMS and mail gateways too, printing to stdout (run.sh logs it to server.log):
    SMS to <phone>: code <digits>
    MAIL to <email>: reset link <url>
Start and stop it with run.sh."""
import hashlib, itertools, json, math, os, re, secrets, ssl, struct, sys, threading, zlib
from datetime import datetime, timedelta
from html import escape
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
D = json.load(open(os.path.join(HERE, 'data.json'), encoding='utf-8'))
FILES = 'https://deals.example/files'
PAGE, MAXFREE = 10, 2
LOCK = threading.RLock()
IDS = itertools.count(1001)
FA = str.maketrans('۰۱۲۳۴۵۶۷۸۹٠١٢٣٤٥٦٧٨٩يك', '01234567890123456789یک')
EMAIL, PHONE = re.compile(r'^[^@\s]+@[^@\s]+\.[^@\s]+$'), re.compile(r'^09\d{9}$')
NOLOGIN = 'لطفا ابتدا وارد حساب کاربری خود شوید'

def now(): return datetime.now().replace(microsecond=0)
def ts(t): return t.strftime('%Y-%m-%d %H:%M:%S') if t else None
def log(*a, stamp=True):  # one whole line a write, under the lock: requests log from several threads
    line = ' '.join(map(str, ((datetime.now().strftime('%Y-%m-%d %H:%M:%S'),) if stamp else ()) + a)) + '\n'
    with LOCK: sys.stdout.write(line); sys.stdout.flush()

class Fail(Exception): pass

def need(ok, msg):
    if not ok: raise Fail(msg)

def num(x, default=None):
    try: return int(float(x))
    except (TypeError, ValueError): return default

def vals(x):  # values of a PHP-style list: data[k][0], data[k][1] ... -> [v0, v1]
    if isinstance(x, dict): return [x[k] for k in sorted(x, key=lambda k: num(k, 0))]
    return [] if x in (None, '') else x if isinstance(x, list) else [x]

def nest(pairs):  # [('data[a][b]', 'v')] -> {'data': {'a': {'b': 'v'}}}
    root = {}
    for k, v in pairs:
        m = re.match(r'^([^\[\]]+)((?:\[[^\]]*\])*)$', k)
        if not m: continue
        keys, node = [m.group(1)] + re.findall(r'\[([^\]]*)\]', m.group(2)), root
        for a in keys[:-1]:
            if not isinstance(node.get(a), dict): node[a] = {}
            node = node[a]
        if 'password' not in k: v = (v.translate(FA) if re.fullmatch(r'[\s\d+.-]*', v) else v).strip()  # Persian digits in codes
        node[keys[-1] or str(len(node))] = v
    return root

def phone_norm(p):
    p = re.sub(r'[\s-]', '', (p or '').translate(FA))
    return '0' + p[3:] if p.startswith('+98') else '0' + p[2:] if p.startswith('98') and len(p) == 12 else '0' + p if len(p) == 10 and p[0] == '9' else p

def national_ok(c):
    if not re.fullmatch(r'\d{10}', c or ''): return False
    s = sum(int(c[i]) * (10 - i) for i in range(9)) % 11
    return int(c[9]) == (s if s < 2 else 11 - s)

def encode(email, password):  # app/util/StringKt.kt encodeCredentials: hex of each UTF-16 unit
    b = (email.split('@', 1)[0] + password).encode('utf-16-be')
    return ''.join('%x' % int.from_bytes(b[i:i + 2], 'big') for i in range(0, len(b), 2))

# ---------------------------------------------------------------- catalogue
NOW = now()
CITIES = {c['cityId']: c for c in D['cities']}
STATES = {s['stateId']: s for s in D['states']}
CATS = {}
for p in D['categories']:
    CATS[p['id']] = dict(p, parent=None)
    for c in p['children']: CATS[c['id']] = dict(c, parent=p['id'])
COMP = {c['id']: c for c in D['companies']}
DEALS = {x['id']: x for x in D['deals']}
TAGS = {t['id']: t for t in D['tags']}
for x in D['deals']:  # options ("parent") take what they don't say from their deal
    for k, v in DEALS.get(x.get('parent'), {}).items():
        if k not in ('id', 'groups', 'aliases', 'codes', 'tags', 'sold'): x.setdefault(k, v)
for x in D['deals']:
    x.update(start=NOW + timedelta(days=x.get('start', -1)), end=NOW + timedelta(days=x['end']))
    x['coupon_end'] = x['end'] + timedelta(days=x.get('coupon_days', 30))
    for k, v in dict(min=1, max=10, limit=None, sold=0, postal=False, post_cost=0, tags=[], groups=[], aliases=[]).items(): x.setdefault(k, v)
    x['kids'] = [k for k in D['deals'] if k.get('parent') == x['id']]

S = dict(users={}, tokens={}, sms={}, pending={}, resets={}, subs=set(), gifts={k.upper(): dict(v) for k, v in D['gift_codes'].items()},
         promos={}, searches={int(k): v for k, v in D['searches'].items()}, comments=[], rates=[])

def new_user(**kw):
    u = dict(id=next(IDS), email='', password=None, first='', last='', phone='', verified=False, city=42546, gender=0, national='',
             sheba='', complete=False, balance=0, org=None, wish=[], likes=set(), addresses=[], basket=[], basket_id=next(IDS),
             purchases=[], tx=[], used=set(), free={}, last_paid=None, token=None,
             notif=dict(last_moment=1, favorite_merchant=1, coupon_end_date=1, special_deals=1))
    u.update(kw)
    S['users'][u['id']] = u
    return u

for s in D['users']:
    u = new_user(**{k: v for k, v in s.items() if k != 'addresses'}, verified=True, complete=True)
    for a in s.get('addresses', []): u['addresses'].append(dict(a, id=next(IDS)))
for c in D['comments']: S['comments'].append(dict(c))
for r in D['rates']: S['rates'].append(dict(r, id=next(IDS), created=NOW - timedelta(days=3)))

def login(u):
    t = secrets.token_hex(16)
    S['tokens'][t] = u['id']
    u['token'] = t
    return t

def user(d, required=True):
    u = S['users'].get(S['tokens'].get(d.get('token') or ''))
    need(u or not required, NOLOGIN)
    return u

def by_email(e): return next((u for u in S['users'].values() if e and u['email'].lower() == e.lower()), None)
def by_phone(p): return next((u for u in S['users'].values() if p and u['phone'] == p), None)

def sms(phone):
    code = ''.join(secrets.choice('0123456789') for _ in range(4))  # the app's code field takes four digits
    S['sms'][phone] = code
    log(f'SMS to {phone}: code {code}', stamp=False)
    return f'کد تایید به شماره {phone} پیامک شد'

def check_sms(phone, code):
    need(code and S['sms'].get(phone) == code, 'کد تایید اشتباه است')
    del S['sms'][phone]

def valid_phone(p, u=None):
    p = phone_norm(p)
    need(PHONE.match(p), 'شماره موبایل معتبر نیست (مثال: 09121234567)')
    need(by_phone(p) in (None, u), 'این شماره موبایل برای حساب دیگری ثبت شده است')
    return p

def new_gift(u, percent, cap, min_basket):
    code = 'GIFT-' + secrets.token_hex(3).upper()
    S['gifts'][code] = dict(percent=percent, max=cap, min_basket=min_basket, owner=u and u['id'])
    return code

# ---------------------------------------------------------------- JSON the app's models read
def ended(x): return now() > x['end']
def visible(x): return x['start'] <= now() <= x['end']
def soldout(x): return x['limit'] is not None and x['sold'] >= x['limit']
def status_id(x): return 2 if ended(x) else 3 if soldout(x) else 1
def in_city(x, city): return not city or x['cities'] == 'all' or city in x['cities']
def listed(city): return [x for x in D['deals'] if 'parent' not in x and in_city(x, city)]
def in_cat(x, cid): return cid in (x['cat'], CATS[x['cat']]['parent'])
def pct(x): return round(100 * (x['price'] - x['off']) / x['price']) if x['price'] else x.get('percent', 0)
def page(lst, n, size=PAGE): n = max(num(n, 1), 1); return lst[(n - 1) * size:n * size]
def rates_of(cid): return [r for r in S['rates'] if r['company'] == cid]
def my_rate(u, x): return next((r for r in S['rates'] if u and r['user'] == u['id'] and r['deal'] == x['id']), None)

def comp_out(c):
    rs = rates_of(c['id'])
    return dict(name=c['name'], address=c.get('address'), latitude=c['lat'], longitude=c['lon'], id=c['id'], slug=c['slug'],
                cityLatitude=CITIES[c['city']]['cityLatitude'], phone=c.get('phone'), zone=c.get('zone'), showPhone=c.get('phone'),
                saleAgentPhone=None, likeCount=like_count(c), ratingCount=len(rs), ratingAvg=round(sum(r['rate'] for r in rs) / len(rs), 1) if rs else 0,
                description=c.get('description'), image=f"{FILES}/companies/{c['id']}.png", logo=f"{FILES}/companies/{c['id']}-logo.png",
                categoryId=c['cat'], categoryName=CATS[c['cat']]['name'], isDiscount=c.get('discount', False))

def like_count(c): return c.get('likes', 0) + sum(c['id'] in u['likes'] for u in S['users'].values())

def groups_out(x):
    al, two = x['aliases'] or [''], len(x['aliases']) == 2
    return [[dict(propertyGroupId=i.get('pid', i['gid']), deal_property_group_id=i['gid'], name=i['name'], is_time='0', color_code=i.get('color', ''),
                  parent_id=g[0]['gid'] if k else 0, alias=al[min(k, len(al) - 1)], active=i.get('qty', 10) > 0 or (two and not k),
                  quantity=i.get('qty', 10), date='', date_fa='', original_price=i.get('price', x['price']), discounted_price=i.get('off', x['off']),
                  purchase_count=0) for k, i in enumerate(g)] for g in x['groups']]

def group(x, gid):  # the buyable property group: (item, description) or (None, None)
    two = len(x['aliases']) == 2
    for g in x['groups']:
        for k, i in enumerate(g):
            if i['gid'] == gid and (k > 0) == two: return i, ' - '.join(j['name'] for j in ([g[0], i] if two else [i]))
    return None, None

def deal_out(x, u=None):
    c, cat, t = COMP[x['company']], CATS[x['cat']], now()
    city = CITIES.get(x['cities'][0] if x['cities'] != 'all' else 42546)
    return dict(
        id=x['id'], name=x['name'], dealName=x['name'], dealShortName=x['short'], slug=x['slug'], shortSlug=x['slug'],
        originalPrice=x['price'], discountedPrice=x['off'], price=x['off'], discountAmount=x['price'] - x['off'], discountPercentage=pct(x),
        startDate=ts(x['start']), endDate=ts(x['end']), couponStartDate=ts(x['start']), couponEndDate=ts(x['coupon_end']), couponStartTime='',
        serverDate=ts(t), totalPurchased=x['sold'], dealUserCount=x['sold'], formerPurchased=0, isShowSumDealUser=True, maxLimit=x['limit'],
        dealStatusId=status_id(x), isImmediate=x.get('immediate', False), isSpecial=x.get('special', False), isPostal=x['postal'],
        postCost=x['post_cost'], hasWarranty=bool(x.get('warranty')), warrantyTime=ts(t + timedelta(days=x['warranty'])) if x.get('warranty') else None,
        couponWebsite=x.get('website'), metaDescription=x.get('features'), companyId=c['id'], isParent=bool(x['kids']), parentId=x.get('parent', 0),
        image=x['pictures'][0], pictures=x['pictures'], menuLink=x.get('menu'), zentaRelGroups=groups_out(x), zentaRelGroupsAlias=x['aliases'],
        hasProperty=bool(x['groups']), dealLink=f"https://shop.example/{city['citySlug']}/d/{x['slug']}", conditions=x.get('conditions'),
        features=x.get('features'), featureLinks=[], minQuantityLimit=x['min'], maxQuantityLimit=x['max'],
        children=[{'deal': deal_out(k, u)} for k in x['kids']], categoryId=x['cat'], categorySlug=cat['slug'], hardPrintNeeded=False,
        forOneUser=x['max'] == 1, tax=0, reserveNeeded=x.get('reserve', False), isOnlyObranor=False, isCorporation=False,
        boughtByUserCount=sum(p['qty'] for p in (u or {}).get('purchases', []) if p['deal'] == x['id']),
        isInWishList=bool(u) and x['id'] in u['wish'], zone=c.get('zone'),
        obranorDescription=dict(text=x.get('features', ''), pictures=x['pictures'], videos=[], others=[]))

def jdeal(x, u=None, dist=None):
    c = COMP[x['company']]
    return dict(deal=deal_out(x, u), company=comp_out(c), zone=c.get('zone'), Picture=x['pictures'][0], distance=dist,
                company_addressses=dict(companyId=c['id'], zoneId=(c.get('zone') or {}).get('id', 0)))

def cat_out(c, kids):
    return dict(id=c['id'], name=c['name'], slug=c['slug'], description=c.get('description', c['name']), is_new=c.get('is_new', False),
                is_special=c.get('is_special', False), icon=f"{FILES}/categories/{c['id']}.png", color=c.get('color'), children=kids,
                isSelected=False, isAll=False)

def cities_out():
    return [dict(c, cityDealCityCount=sum(visible(x) for x in listed(c['cityId']))) for c in D['cities']]

def user_out(u, tok=None):
    org = D['org_codes'].get(u['org'])
    return dict(id=u['id'], corporation_group_relation_id=org['id'] if org else 0, token=tok or u['token'], email=u['email'],
                userBalance=str(u['balance']), hasCompleteProfile=u['complete'], emailConfirmed=True, firstName=u['first'], lastName=u['last'],
                genderId=str(u['gender']), nationalCode=u['national'], sheba=u['sheba'], phone=u['phone'], verifiedPhone=u['verified'],
                cityId=str(u['city']), image='', corporation=org)  # no picture: an empty string, as the profile editor reads it

def opinion_out(r):
    return dict(id=r['id'], rate=r['rate'], opinion=r['opinion'], status=True, userId=str(r['user']), createdAt=ts(r['created']),
                deal=deal_out(DEALS[r['deal']]), user=dict(user_id=str(r['user']), first_name=r['name'][0], last_name=r['name'][1], phone_number=''))

def reviews(cid):
    rs = rates_of(cid)
    return dict(happy=sum(r['rate'] >= 4 for r in rs), normal=sum(r['rate'] == 3 for r in rs), sad=sum(r['rate'] <= 2 for r in rs),
                opinions=[opinion_out(r) for r in reversed(rs) if r['opinion']])

def du_status(p):
    return 'refund' if p.get('refund') else 'used' if p['used'] else 'expired' if now() > DEALS[p['deal']]['coupon_end'] else 'available'

def du_out(u, p):
    x = DEALS[p['deal']]
    cat, r, a = CATS[x['cat']], my_rate(u, x), p['addr'] or {}
    return dict(id=p['id'], dealId=x['id'], company=comp_out(COMP[x['company']]), dealName=x['name'], dealShortName=x['short'], dealSlug=x['slug'],
                buyDate=ts(p['buy']), endDate=ts(x['end']), couponEndDate=ts(x['coupon_end']), couponStartDate=ts(x['start']), image=x['pictures'][0],
                rating=r['rate'] if r else 0, opinion=r['opinion'] if r else '', publicCode=p['coupons'][0]['publicCode'],
                uniqueCode=p['coupons'][0]['uniqueCode'], isUsed=p['used'], categoryId=cat['id'], categoryName=cat['name'], categorySlug=cat['slug'],
                proeprtyDesc=p['desc'] or '', status=du_status(p), addressId=a.get('id'), address=a.get('address'), hasWarranty=bool(x.get('warranty')),
                warrantyTime=ts(p['buy'] + timedelta(days=x['warranty'])) if x.get('warranty') else None, coupons=p['coupons'],
                condition=x.get('conditions', ''), highlights=x.get('features', ''), featureLinks=[], isInWishList=x['id'] in u['wish'],
                isCorporation=False, menu=x.get('menu') or '', pictures=x['pictures'])

def addr_out(a):
    return dict(id=a['id'], cityName=CITIES[a['city']]['cityName'], stateName=STATES[a['state']]['stateName'], cityId=str(a['city']),
                stateId=str(a['state']), address=a['address'], mobile=a['mobile'], phone=a['mobile'], zipCode=a.get('zip', ''),
                nationalCode=a.get('national', ''), isSelected=False)

def unit(x, it): return (group(x, it['group'])[0] or {}).get('off', x['off'])

def basket_out(u):  # amounts in rial, but postCost in toman: the app shows it as it comes
    items, postal, post = [], False, 0
    for it in u['basket']:
        x = DEALS[it['deal']]
        if x['postal']: postal, post = True, max(post, x['post_cost'])
        items.append(dict(id=it['id'], quantity=it['qty'], dealId=x['id'], basketId=u['basket_id'], zentaRelGroupId=it['group'], propertyDesc=it['desc'],
                          Deal=dict(id=x['id'], smsName=x['short'], maxQuant=x['max'], minQuant=x['min'], isPostal=x['postal'], discountedPrice=unit(x, it),
                                    dealType='product' if x['postal'] else 'service', couponExpiryDate=ts(x['coupon_end']), picture=x['pictures'][0],
                                    isDiscount=x['cat'] == 504, isCorporation=None)))
    org = D['org_codes'].get(u['org'])
    return dict(basket=dict(id=u['basket_id'], status=True, isPostal=int(postal), postCost=post // 10), basketItems=items, userBalance=str(u['balance']),
                corporationPercentage=str(org['discount_percentage']) if org else None)

# ---------------------------------------------------------------- money
TT = {'charge': ('1', 'شارژ کیف پول', 'افزایش اعتبار با پرداخت آنلاین'), 'code': ('1', 'کد شارژ', 'افزایش اعتبار با کد '),
      'pay': ('1', 'پرداخت آنلاین', 'پرداخت آنلاین برای خرید'), 'buy': ('2', 'خرید', 'خرید از فروشگاه')}

def tx(u, kind, amount, fk='', desc=''):
    u['balance'] += amount if TT[kind][0] == '1' else -amount
    i = next(IDS)
    u['tx'].append(dict(id=i, code=f'TR{i}', kind=kind, amount=amount, balance=u['balance'], fk=fk, desc=desc, created=now()))

def tx_out(t):
    typ, name, msg = TT[t['kind']]
    c = ts(t['created'])
    return dict(transaction=dict(transactionCode=t['code'], id=str(t['id']), created=c, modified=c, foreignId=num(t['fk'], 0),
                                 class_='Basket' if t['fk'] else '', transactionTypeId=list(TT).index(t['kind']) + 1, amount=str(t['amount']),
                                 description=t['desc'], userBalance=str(t['balance']), corporationId=0, purchaseThrough='wallet', dealUserId='',
                                 foreignKey=str(t['fk']), classId='Basket' if t['fk'] else '', hasDetail=bool(t['fk']), isGiftCode=t['kind'] == 'code'),
                transactionType=dict(id=str(list(TT).index(t['kind']) + 1), type=typ, created=c, modified=c, name=name, message=msg,
                                     isCredit=str(int(typ == '1')), transactionVariables=''))

def gift_value(u, code, total):
    g = S['gifts'].get(code)
    need(g and g.get('owner') in (None, u['id']), 'کد هدیه معتبر نیست')
    need(code not in u['used'], 'این کد هدیه قبلا استفاده شده است')
    need(total >= g.get('min_basket', 0), f"این کد برای خرید بالای {g.get('min_basket', 0)} ریال است")
    return min(g['amount'], total) if 'amount' in g else min(total * g['percent'] // 100, g.get('max', total))

def totals(u, a):
    need(u['basket'], 'سبد خرید شما خالی است')
    total, post = 0, None
    for it in u['basket']:
        x = DEALS[it['deal']]
        need(visible(x) and (x['limit'] is None or x['sold'] + it['qty'] <= x['limit']), f"«{x['short']}» دیگر قابل خرید نیست")
        total += unit(x, it) * it['qty']
        if x['postal']: post = max(post or 0, x['post_cost'])
    addr = next((x for x in u['addresses'] if x['id'] == num(a.get('address_id'))), None)
    if post is not None:
        need(addr, 'برای ارسال کالا نشانی را انتخاب کنید')
        need(addr.get('national'), 'برای ارسال پستی کد ملی گیرنده لازم است')
    org = D['org_codes'].get(u['org'])
    corp = total * org['discount_percentage'] // 100 if org else 0
    code = (a.get('gift_card_code') or '').upper()
    gift = gift_value(u, code, total - corp) if code else 0
    pay = total - corp - gift + (post or 0)
    wallet = min(u['balance'], pay) if str(a.get('use_wallet')) == '1' else 0
    return dict(total=total, pay=pay, wallet=wallet, online=pay - wallet, code=code, addr=addr)

def buy(u, a):
    t, bid = totals(u, a), u['basket_id']
    gift_to = {k: a[k] for k in ('gift_name', 'gift_email', 'gift_body') if a.get(k)}
    for it in u['basket']:
        x = DEALS[it['deal']]
        for y in (x, DEALS.get(x.get('parent'))):
            if y: y['sold'] += it['qty']
        g = group(x, it['group'])[0]
        if g: g['qty'] = g.get('qty', 10) - it['qty']
        p = dict(id=next(IDS), deal=x['id'], qty=it['qty'], price=unit(x, it), desc=it['desc'], basket=bid, buy=now(), addr=t['addr'],
                 gift=gift_to, used=False, coupons=[])
        for _ in range(it['qty']):
            p['coupons'].append(dict(id=next(IDS), dealUserId=p['id'], publicCode=f"{x['id']}{100000 + secrets.randbelow(900000)}",
                                     uniqueCode=secrets.token_hex(4).upper(), externalCode='', isUsed=False))
        u['purchases'].append(p)
    if t['code']: u['used'].add(t['code'])
    if t['online']: tx(u, 'pay', t['online'], bid)
    tx(u, 'buy', t['pay'], bid)
    u['basket'], u['basket_id'], u['last_paid'] = [], next(IDS), bid
    log(f"PURCHASE user {u['id']} basket {bid}: {t['pay']} rial ({t['wallet']} from wallet)")

# ---------------------------------------------------------------- API: POST data[...] -> {"status","message","result"}
API = {}

def api(*paths):
    def reg(fn):
        for p in paths: API[p] = fn
        return fn
    return reg

@api('/mobapp3/app/init')
def app_init(d, q): return dict(update=D['update'], forceUpdate=D['forceUpdate'], cities=cities_out(), states=D['states'])

@api('/mobapp3/address/cityList')
def city_list(d, q): return {'cities': cities_out()}

@api('/mobapp3/home/index')
def home(d, q):
    u, ds = user(d, False), [x for x in listed(num(d.get('city_id'))) if visible(x)]
    vitrin = [dict(categoryId=p['id'], categoryName=p['name'], categoryColor=p.get('color'), categoryImage=f"{FILES}/categories/{p['id']}.png",
                   categorySlug=p['slug'], deals=[jdeal(x, u) for x in ds if in_cat(x, p['id'])][:6],
                   banner=dict(dir=f"{FILES}/banners/cat-{p['id']}.png", link=f"obranor://cat/{p['id']}", dealId=None, catId=p['id'], tagId=None))
              for p in D['categories'] if any(in_cat(x, p['id']) for x in ds)]
    ok = {x['id'] for x in ds}
    sliders = [s for s in D['sliders'] if s['deal_id'] is None or s['deal_id'] in ok]
    return dict(vitrin=vitrin, todayDeals=[jdeal(x, u) for x in sorted(ds, key=lambda x: x['start'], reverse=True)[:8]],
                sliders=dict(showSlider=bool(sliders), sliders=sliders))

@api('/mobapp3/categories/categoryList')
def categories(d, q):
    city = num(d.get('city_id'))
    ds = [x for x in listed(city) if visible(x)] if city else None
    has = lambda cid: ds is None or any(in_cat(x, cid) for x in ds)
    return {'categories': [cat_out(p, [cat_out(c, []) for c in p['children'] if has(c['id'])]) for p in D['categories'] if has(p['id'])]}

@api('/mobapp3/categories/parents')  # the home tab's tags: today's deals (JCat.CAT_ID_TODAY_DEALS, -1) first selects the home feed
def parent_categories(d, q): return {'categories': [cat_out(dict(id=-1, name='پیشنهادهای امروز', slug='today'), [])] + categories(d, q)['categories']}

@api('/mobapp3/categories/sorting')
def sorting(d, q): return {'sorting': D['sorting']}

@api('/mobapp3/categories/filters')
def filters(d, q):
    cat = CATS.get(num(d.get('cat_id')))
    need(cat, 'دسته‌بندی پیدا نشد')
    top = cat['parent'] or cat['id']
    f = D['filters'].get(str(top), {})
    ds = [x for x in listed(num(d.get('city_id'))) if visible(x) and in_cat(x, cat['id'])]
    price = {'min': min(x['off'] for x in ds), 'max': max(x['off'] for x in ds)} if ds else None
    return dict(filters=dict(gender=f.get('gender'), price=price, brands=f.get('brands'), others=f.get('others')), isProduct=top == 5)

SORTS = {'newest': lambda x: -x['start'].timestamp(), 'bestselling': lambda x: -x['sold'], 'cheapest': lambda x: x['off'],
         'expensive': lambda x: -x['off'], 'discount': lambda x: -pct(x)}

@api('/mobapp3/deals/index')
def deal_list(d, q):
    u, f, srt = user(d, False), d.get('filters') if isinstance(d.get('filters'), dict) else {}, d.get('sort') or ''
    need(not srt or srt in SORTS, 'نوع مرتب‌سازی نامعتبر است')
    ds, cat = [x for x in listed(num(d.get('city_id'))) if visible(x)], num(f.get('cat_id'))
    if cat == -2: ds = [x for x in ds if x['end'] - now() < timedelta(days=3)]  # JCat.CAT_ID_LAST_SECOND
    elif cat and cat > 0: ds = [x for x in ds if in_cat(x, cat)]
    g = [num(v) for v in vals(f.get('gender_id'))]
    if g: ds = [x for x in ds if x.get('gender', 3) in g + [3]]
    pr = f.get('price') if isinstance(f.get('price'), dict) else {}
    ds = [x for x in ds if num(pr.get('min'), 0) <= x['off'] <= num(pr.get('max'), 10 ** 12)]
    br = [num(v) for v in vals(f.get('brands'))]
    if br: ds = [x for x in ds if x.get('brand') in br]
    for fid, vs in (f.get('others') or {}).items():
        ds = [x for x in ds if set(map(num, vals(vs))) & set(x.get('others', {}).get(fid, []))]
    ds.sort(key=SORTS.get(srt, lambda x: (not x.get('special'), -x['start'].timestamp())))
    return {'deals': [jdeal(x, u) for x in page(ds, d.get('page_number'))]}

def the_deal(v):
    x = DEALS.get(num(v))
    need(x, 'این پیشنهاد پیدا نشد')
    return x

@api('/mobapp3/deals/getDealDetail', '/mobapp3/deals/giftCodeDetail')
def deal_detail(d, q):
    u, x = user(d, False), the_deal(d.get('key', d.get('id')))
    r = my_rate(u, x)
    return dict(Deal=deal_out(x, u), company=comp_out(COMP[x['company']]), isLiked=bool(u) and x['company'] in u['likes'],
                userRate=dict(id=str(r['id']), rate=str(r['rate']), opinion=r['opinion']) if r else None,
                boughtByUser=sum(p['qty'] for p in u['purchases'] if p['deal'] == x['id']) if u else 0)

@api('/mobapp3/deals/getComments')
def comments(d, q):
    cs = [c for c in S['comments'] if c['deal'] == the_deal(d.get('deal_id'))['id']]
    out = lambda c: dict(TopicDiscussion=dict(id=c['id'], parent_id=c['parent'], comment=c['comment'], answer=c.get('answer', False), user_id=c['user']),
                         UserProfile=dict(first_name=c['name'][0], last_name=c['name'][1], user_id=c['user']),
                         children=[out(k) for k in cs if k['parent'] == c['id']])
    return [out(c) for c in reversed(cs) if c['parent'] == 0]

@api('/mobapp3/deals/addComment')
def add_comment(d, q):
    u, x, text, parent = user(d), the_deal(d.get('deal_id')), d.get('comment', ''), num(d.get('parent_id'), 0)
    need(len(text) >= 3, 'متن نظر خیلی کوتاه است')
    need(parent == 0 or any(c['id'] == parent and c['deal'] == x['id'] for c in S['comments']), 'نظری که به آن پاسخ می‌دهید پیدا نشد')
    S['comments'].append(dict(id=next(IDS), deal=x['id'], parent=parent, user=u['id'], name=[u['first'] or 'کاربر', u['last']], comment=text))
    return {}, 'نظر شما ثبت شد'

@api('/mobapp3/deals/like')
def like(d, q):
    u, cid, t = user(d), num(d.get('company_id')), d.get('type')
    need(cid in COMP, 'فروشگاه پیدا نشد')
    need(t in ('like', 'unlike'), 'نوع درخواست نامعتبر است')
    (u['likes'].add if t == 'like' else u['likes'].discard)(cid)
    return [], 'به علاقه‌مندی‌ها افزوده شد' if t == 'like' else 'از علاقه‌مندی‌ها حذف شد'

@api('/mobapp3/companies/index', '/mobapp3/companies/companyGiftCodeView')
def company(d, q):
    u, c = user(d, False), COMP.get(num(d.get('id')))
    need(c, 'فروشگاه پیدا نشد')
    ds = [x for x in D['deals'] if x['company'] == c['id'] and 'parent' not in x and x['start'] <= now()]
    return dict(company=comp_out(c), sumDealUserCount=sum(x['sold'] for x in ds), ratings=reviews(c['id']), companyLikeCount=like_count(c),
                isLikedByUser=bool(u) and c['id'] in u['likes'], activeDeals=[jdeal(x, u) for x in ds if not ended(x)],
                expiredDeals=[jdeal(x, u) for x in ds if ended(x)],
                dealsHaveNoRate=[du_out(u, p) for p in u['purchases'] if DEALS[p['deal']]['company'] == c['id'] and not my_rate(u, DEALS[p['deal']])] if u else [])

@api('/mobapp3/companies/giftCodeCompanies')
def gift_code_companies(d, q):
    city, act, exp = num(d.get('city_id')), [], []
    for c in D['companies']:
        ds = [x for x in listed(city) if x['company'] == c['id'] and x['cat'] == 504 and x['start'] <= now()]
        if ds: (act if any(not ended(x) for x in ds) else exp).append(dict(
            id=c['id'], name=c['name'], image=f"{FILES}/companies/{c['id']}-logo.png", maxDiscount=dict(value=max(pct(x) for x in ds), type='percentage')))
    return dict(activeCompanies=act, expiredCompanies=exp)

@api('/mobapp3/externalCouponCodes/freeCode')
def free_code(d, q):
    u, x, t = user(d), the_deal(d.get('deal_id')), d.get('type')
    need(x['cat'] == 504, 'این پیشنهاد کد تخفیف ندارد')
    need(t in ('former', 'new'), 'نوع درخواست نامعتبر است')
    mine, new = u['free'].setdefault(x['id'], []), None
    if t == 'new':
        need(not ended(x), 'مهلت دریافت این کد تخفیف تمام شده است')
        need(len(mine) < MAXFREE, 'سهم شما از این کد تخفیف تمام شده است')
        need(x.get('codes'), 'کدهای این تخفیف تمام شده است')
        new = x['codes'].pop(0)
        mine.append(new)
        x['sold'] += 1
    return dict(formerCodes=[{'coupon': c} for c in mine if c != new], newCode=new,
                moreCode=len(mine) < MAXFREE and bool(x.get('codes')) and not ended(x))

@api('/mobapp3/deals/search')
def search(d, q):
    u, words = user(d, False), d.get('phrase', '').translate(FA).lower().split()
    need(words, 'عبارتی برای جست‌وجو وارد کنید')
    text = lambda x: ' '.join([x['name'], x['short'], COMP[x['company']]['name'], CATS[x['cat']]['name']] + [TAGS[t]['name'] for t in x['tags']]).translate(FA).lower()
    hits = [x for x in listed(num(d.get('city_id'))) if visible(x) and all(w in text(x) for w in words)]
    for x in hits: S['searches'][x['id']] = S['searches'].get(x['id'], 0) + 1
    return {'deals': [deal_out(x, u) for x in hits]}

@api('/mobapp3/deals/getMostSearchDeals')
def most_searched(d, q):
    u, ds = user(d, False), [x for x in listed(num(d.get('city_id'))) if visible(x) and S['searches'].get(x['id'])]
    return [deal_out(x, u) for x in sorted(ds, key=lambda x: -S['searches'][x['id']])[:6]]

def km(lat, lon, c):
    a = math.sin(math.radians(c['lat'] - lat) / 2) ** 2 + math.cos(math.radians(lat)) * math.cos(math.radians(c['lat'])) * math.sin(math.radians(c['lon'] - lon) / 2) ** 2
    return 6371 * 2 * math.asin(math.sqrt(a))

@api('/mobapp3/deals/nearDeals')
def near_deals(d, q):
    u, lat, lon = user(d, False), d.get('latitude'), d.get('longitude')
    try: lat, lon, dist = float(lat), float(lon), float(d.get('distance') or 20)
    except (TypeError, ValueError): raise Fail('موقعیت مکانی نامعتبر است')
    cat = num(d.get('cat_id'), 0)
    hits = sorted((km(lat, lon, COMP[x['company']]), x['id']) for x in listed(None)
                  if visible(x) and not x['postal'] and x['cat'] != 504 and (cat <= 0 or in_cat(x, cat)))
    return [jdeal(DEALS[i], u, round(k, 2)) for k, i in hits if k <= dist][:num(d.get('limit'), 20)]

@api('/mobapp3/deals/getDealsOnMap')
def deals_on_map(d, q):
    u, city, cat = user(d, False), num(d.get('city_id')), num(d.get('cat_id'), 0)
    return {'deals': [jdeal(x, u) for x in listed(city) if visible(x) and not x['postal'] and x['cat'] != 504 and
                      (not city or COMP[x['company']]['city'] == city) and (cat <= 0 or in_cat(x, cat))]}

@api('/mobapp3/deals/suggestedDeals')
def suggested(d, q):
    u = user(d)
    mine = {p['deal'] for p in u['purchases']}
    ds = [x for x in listed(num(d.get('city_id'))) if visible(x) and not soldout(x) and x['cat'] != 504 and x['id'] not in mine]
    return {'suggestedDeals': [jdeal(x, u) for x in sorted(ds, key=lambda x: -x['sold'])[:6]]}

@api('/mobapp3/deals/suggestedNearDeal')
def suggested_near(d, q):
    x = the_deal(d.get('deal_id'))
    c = COMP[x['company']]
    ds = [y for y in listed(None) if y['id'] != x['id'] and visible(y) and not y['postal'] and y['cat'] != 504 and COMP[y['company']]['city'] == c['city']]
    return [jdeal(y, None, round(km(c['lat'], c['lon'], COMP[y['company']]), 2)) for y in sorted(ds, key=lambda y: km(c['lat'], c['lon'], COMP[y['company']]))[:6]]

@api('/mobapp3/tags/index')
def tag_index(d, q):
    t = TAGS.get(num(d.get('tag_id')))
    need(t, 'برچسب پیدا نشد')
    ds = [x for x in listed(num(d.get('city_id'))) if t['id'] in x['tags'] and x['start'] <= now()]
    return dict(tag=t, activeDeals=[jdeal(x) for x in ds if not ended(x)], expiredDeals=[jdeal(x) for x in ds if ended(x)])

@api('/mobapp3/deals/wishlist')
def wishlist_update(d, q):
    u, x, t = user(d), the_deal(d.get('deal_id')), d.get('type')
    need(t in ('add', 'delete'), 'نوع درخواست نامعتبر است')
    need((x['id'] in u['wish']) == (t == 'delete'), 'این پیشنهاد در فهرست شما هست' if t == 'add' else 'این پیشنهاد در فهرست شما نیست')
    (u['wish'].append if t == 'add' else u['wish'].remove)(x['id'])
    return {}, 'فهرست علاقه‌مندی‌ها به‌روز شد'

@api('/mobapp3/users/wishlists')
def wishlist_items(d, q):
    u, t = user(d), (d.get('type') or 'all').lower()
    need(t in ('all', 'active', 'expired'), 'نوع فهرست نامعتبر است')
    ds = [DEALS[i] for i in reversed(u['wish']) if t == 'all' or ended(DEALS[i]) == (t == 'expired')]
    return {'deals': [jdeal(x, u) for x in page(ds, d.get('page'))]}

@api('/mobapp3/deals/getTorobMinPrice')
def torob(d, q):
    x = the_deal(q['_rest'])
    return {'torobLink': x.get('torob')}

@api('/mobapp3/users/register')
def register(d, q):
    email, pw, ph = d.get('email', '').lower(), d.get('password', ''), valid_phone(d.get('phone_number'), by_email(d.get('email')))
    need(EMAIL.match(email), 'ایمیل معتبر نیست')
    need(len(pw) >= 6, 'رمز عبور باید دست‌کم ۶ نویسه باشد')
    need(d.get('first_name') and d.get('last_name'), 'نام و نام خانوادگی را وارد کنید')
    need(num(d.get('city_id')) in CITIES, 'شهر را انتخاب کنید')
    u = by_email(email)
    need(not u or not u['password'], 'این ایمیل قبلا ثبت نام کرده است')
    if not d.get('confirm_code'): return {}, sms(ph)
    check_sms(ph, d['confirm_code'])
    u = u or new_user()
    u.update(email=email, password=pw, first=d['first_name'], last=d['last_name'], phone=ph, verified=True, city=num(d['city_id']), complete=True)
    if d.get('is_subscribe') == '1': S['subs'].add(email)
    return {'user': user_out(u, login(u))}, 'ثبت نام شما انجام شد'

@api('/mobapp3/users/login')
def login_email(d, q):
    email = d.get('email', '')
    u = by_email(email) or by_phone(phone_norm(email))
    need(u and u['password'] and d.get('password') == encode(email, u['password']), 'ایمیل یا رمز عبور اشتباه است')
    return {'user': user_out(u, login(u))}, 'خوش آمدید'

@api('/mobapp3/users/loginByMobile')
def login_mobile(d, q):
    ph = phone_norm(d.get('phone_number'))
    need(PHONE.match(ph), 'شماره موبایل معتبر نیست')
    u = by_phone(ph)
    need(u, 'حسابی با این شماره موبایل پیدا نشد')
    if not d.get('confirm_code'): return {}, sms(ph)
    check_sms(ph, d['confirm_code'])
    u['verified'] = True
    return {'user': user_out(u, login(u))}, 'خوش آمدید'

@api('/mobapp3/users/fastRegister')
def fast_register(d, q):
    email = d.get('email', '').lower()
    need(EMAIL.match(email), 'ایمیل معتبر نیست')
    u = by_email(email)
    need(not u or not u['password'], 'این ایمیل قبلا ثبت نام کرده است؛ با ایمیل و رمز عبور وارد شوید')
    u, msg = u or new_user(email=email), 'خوش آمدید'
    if d.get('phone_number'):
        ph = valid_phone(d['phone_number'], u)
        if d.get('confirm_code'): check_sms(ph, d['confirm_code']); u.update(phone=ph, verified=True)
        else: msg = sms(ph)
    return dict(token=login(u), hasCompleteProfile=u['complete'], hasPhone=u['verified']), msg

@api('/mobapp3/users/completeProfile')
def complete_profile(d, q):
    u, pw = user(d), d.get('password', '')
    need(not u['complete'], 'حساب شما قبلا تکمیل شده است')
    need(len(pw) >= 6, 'رمز عبور باید دست‌کم ۶ نویسه باشد')
    need(d.get('first_name') and d.get('last_name'), 'نام و نام خانوادگی را وارد کنید')
    need(num(d.get('city_id')) in CITIES, 'شهر را انتخاب کنید')
    ph = phone_norm(d.get('phone'))
    if ph and (ph != u['phone'] or not u['verified']):
        ph = valid_phone(ph, u)
        if not d.get('confirm_code'): return dict(token=d['token'], hasCompleteProfile=False, hasPhone=False), sms(ph)
        check_sms(ph, d['confirm_code'])
        u.update(phone=ph, verified=True)
    need(u['verified'], 'شماره موبایل را وارد کنید')
    u.update(password=pw, first=d['first_name'], last=d['last_name'], city=num(d['city_id']), complete=True)
    if d.get('subscription') == '1': S['subs'].add(u['email'])
    return dict(token=d['token'], hasCompleteProfile=True, hasPhone=True), 'حساب شما تکمیل شد'

@api('/mobapp3/users/forgotPassword')
def forgot_password(d, q):
    u = by_email(d.get('email'))
    need(u and u['password'], 'حسابی با این ایمیل پیدا نشد')
    key = secrets.token_urlsafe(16)
    S['resets'][key] = u['id']
    log(f"MAIL to {u['email']}: reset link https://deals.example/users/resetPassword?key={key}", stamp=False)
    return {}, 'پیوند تغییر رمز عبور به ایمیل شما فرستاده شد'

@api('/mobapp3/users/profile')
def profile(d, q): return {'user': user_out(user(d), d['token'])}

@api('/mobapp3/users/editProfile')
def edit_profile(d, q):
    u = user(d)
    if d.get('new_password'):
        need(d.get('old_password') == u['password'], 'رمز عبور فعلی اشتباه است')
        need(len(d['new_password']) >= 6, 'رمز عبور باید دست‌کم ۶ نویسه باشد')
    if 'gender_id' in d: need(d['gender_id'] in ('0', '1', '2'), 'جنسیت نامعتبر است')
    if d.get('national_code'): need(national_ok(d['national_code']), 'کد ملی معتبر نیست')
    sheba = re.sub(r'^IR', '', d.get('sheba', '').upper().replace(' ', ''))
    need(not sheba or re.fullmatch(r'\d{24}', sheba), 'شماره شبا معتبر نیست')
    for k, f in (('new_password', 'password'), ('first_name', 'first'), ('last_name', 'last'), ('national_code', 'national')):
        if d.get(k) or (k == 'national_code' and k in d): u[f] = d[k]
    if 'gender_id' in d: u['gender'] = num(d['gender_id'])
    if 'sheba' in d: u['sheba'] = 'IR' + sheba if sheba else ''
    ph = phone_norm(d.get('phone'))
    if ph and (ph != u['phone'] or not u['verified']):
        ph = valid_phone(ph, u)
        if not d.get('confirm_code'): return {}, sms(ph)
        check_sms(ph, d['confirm_code'])
        u.update(phone=ph, verified=True)
    return {}, 'اطلاعات شما ذخیره شد'

@api('/mobapp3/users/verifyPhone')
def verify_phone(d, q):
    u = user(d, False)
    ph = valid_phone(d.get('phone'), u)
    if not d.get('confirm_code'): return {}, sms(ph)
    check_sms(ph, d['confirm_code'])
    if u: u.update(phone=ph, verified=True)
    code = S['promos'].get(ph) or S['promos'].setdefault(ph, new_gift(u, 10, 300000, 1000000))
    return dict(giftCode=code, percentage='10', minimomBasket='1000000', maxValue='300000'), 'شماره موبایل شما تایید شد'

@api('/mobapp3/users/subscribeEmail')
def subscribe(d, q):
    email = d.get('email', '').lower()
    need(EMAIL.match(email), 'ایمیل معتبر نیست')
    need(num(d.get('city_id')) in CITIES, 'شهر نامعتبر است')
    need(email not in S['subs'], 'این ایمیل قبلا در خبرنامه عضو شده است')
    S['subs'].add(email)
    return {}, 'عضویت شما در خبرنامه انجام شد'

@api('/mobapp3/users/favorites')
def favorites(d, q):
    u = user(d)
    out = [dict(companyId=c['id'], companyName=c['name'], companySlug=c['slug'], rate=comp_out(c)['ratingAvg'], rateCount=len(rates_of(c['id'])))
           for c in (COMP[i] for i in sorted(u['likes']))]
    return {'companies': page(out, d.get('page'))}

@api('/mobapp3/users/notificationSettings')
def notif_settings(d, q):
    u = user(d)
    org = D['org_codes'].get(u['org'])
    return {'userNotification': dict(u['notif'], corporation_group_id=org and org['id'], corporation_code=u['org'])}

@api('/mobapp3/users/notificationSettingsUpdate')
def notif_update(d, q):
    u = user(d)
    for k in u['notif']:
        need(d.get(k) in ('0', '1'), 'مقدار تنظیمات نامعتبر است')
        u['notif'][k] = int(d[k])
    return {}, 'تنظیمات ذخیره شد'

@api('/mobapp3/users/credit')
def credit(d, q): return {'userBalance': str(user(d)['balance'])}

@api('/mobapp3/campaigns/creditWithCode')
def credit_with_code(d, q):
    u, code = user(d), d.get('coupon_code', '').upper()
    amount = D['charge_codes'].get(code)
    need(amount, 'کد شارژ نامعتبر است')
    need(code not in u['used'], 'این کد قبلا استفاده شده است')
    u['used'].add(code)
    tx(u, 'code', amount, desc=code)
    return {'balance': u['balance']}, f'{amount} ریال به کیف پول شما افزوده شد'

@api('/mobapp3/campaigns/changeGroup')
def change_group(d, q):
    u, code = user(d), d.get('coupon_code', '').upper()
    org = D['org_codes'].get(code)
    need(org, 'کد سازمانی نامعتبر است')
    need(u['org'] != code, 'شما قبلا عضو این سازمان شده‌اید')
    u['org'] = code
    return {}, f"عضویت شما در «{org['name']}» ثبت شد"

@api('/mobapp3/users/welvaNix')
def welvanix(d, q):
    u, t = user(d), (d.get('type') or 'all').lower()
    need(t in ('all', 'available', 'used', 'open', 'expired', 'refund'), 'نوع فهرست نامعتبر است')
    ps = [p for p in reversed(u['purchases']) if t == 'all' or du_status(p) == t]
    return {'welvaNix': [du_out(u, p) for p in page(ps, d.get('page'))]}

@api('/mobapp3/deals/userDealDetail')
def user_deal_detail(d, q):
    u = user(d)
    p = next((p for p in u['purchases'] if p['id'] == num(d.get('deal_user_id'))), None)
    need(p, 'این خرید پیدا نشد')
    return {'detail': dict(dealUser=du_out(u, p), company=comp_out(COMP[DEALS[p['deal']]['company']]))}

@api('/mobapp3/rates/getRateAndReviews')
def get_rates(d, q):
    need(num(d.get('company_id')) in COMP, 'فروشگاه پیدا نشد')
    return reviews(num(d['company_id']))

@api('/mobapp3/rates/setRateAndReviews')
def set_rate(d, q):
    u, x, cid, rate = user(d), the_deal(d.get('deal_id')), num(d.get('company_id')), num(d.get('rate'))
    need(x['company'] == cid, 'این پیشنهاد از این فروشگاه نیست')
    need(rate in (1, 2, 3, 4, 5), 'امتیاز نامعتبر است')
    r, op = my_rate(u, x), d.get('opinion', '')
    gift = None
    if op and not (r and r['opinion']) and any(p['deal'] == x['id'] for p in u['purchases']): gift = new_gift(u, 5, 200000, 500000)
    if not r: r = dict(id=next(IDS), company=cid, deal=x['id'], user=u['id'], name=[u['first'], u['last']], created=now(), opinion='')
    S['rates'] = [s for s in S['rates'] if s is not r] + [r]
    r.update(rate=rate, opinion=op or r['opinion'])
    return dict(giftCode=gift, percentage=gift and '5', minimomBasket=gift and '500000', maxValue=gift and '200000'), 'امتیاز شما ثبت شد'

@api('/mobapp3/rates/userReviews')
def user_reviews(d, q):
    u = user(d)
    rs = [r for r in reversed(S['rates']) if r['user'] == u['id']]
    return dict(ratings=[dict(userRate=opinion_out(r), deal=deal_out(DEALS[r['deal']], u), company=comp_out(COMP[r['company']]))
                         for r in page(rs, d.get('page'))], count=str(len(rs)))

@api('/mobapp3/transactions/index')
def transactions(d, q):
    u = user(d)
    return dict(transactions=[tx_out(t) for t in page(u['tx'][::-1], d.get('page'), max(num(d.get('limit'), PAGE), 1))], count=len(u['tx']))

@api('/mobapp3/transactions/detail')
def transaction_detail(d, q):
    u, fk = user(d), num(d.get('foreign_key'))
    need(d.get('class_id') == 'Basket' and any(p['basket'] == fk for p in u['purchases']), 'جزئیات این تراکنش پیدا نشد')
    return {'detail': [dict(dealId=str(x['id']), dealShortName=x['short'], dealSlug=x['slug'], quantity=str(p['qty']), price=str(p['price']),
                            totalPrice=str(p['price'] * p['qty']), image=x['pictures'][0]) for p in u['purchases'] if p['basket'] == fk for x in [DEALS[p['deal']]]]}

def the_address(u, i):
    a = next((a for a in u['addresses'] if a['id'] == num(i)), None)
    need(a, 'نشانی پیدا نشد')
    return a

def addr_set(a, d):
    for k, f in (('city_id', 'city'), ('state_id', 'state'), ('address', 'address'), ('zip_code', 'zip'), ('national_code', 'national'),
                 ('mobile', 'mobile'), ('phone', 'mobile')):
        if k in d: a[f] = num(d[k]) if f in ('city', 'state') else phone_norm(d[k]) if f == 'mobile' else d[k]
    need(a.get('city') in CITIES, 'شهر را انتخاب کنید')
    need(CITIES[a['city']]['stateId'] == a.get('state'), 'شهر در استان انتخاب‌شده نیست')
    need(PHONE.match(a.get('mobile', '')), 'شماره موبایل معتبر نیست')
    need(len(a.get('address', '')) >= 10, 'نشانی کامل را وارد کنید')
    need(not a.get('zip') or re.fullmatch(r'\d{10}', a['zip']), 'کد پستی باید ۱۰ رقم باشد')
    need(not a.get('national') or national_ok(a['national']), 'کد ملی معتبر نیست')
    return a

@api('/mobapp3/address/index')
def addresses(d, q): return {'addresses': [addr_out(a) for a in user(d)['addresses']]}

@api('/mobapp3/address/new')
def address_new(d, q):
    u = user(d)
    a = addr_set({'id': next(IDS)}, d)
    u['addresses'].append(a)
    return {'address': addr_out(a)}, 'نشانی ثبت شد'

@api('/mobapp3/address/edit')
def address_edit(d, q):
    u = user(d)
    a = the_address(u, d.get('id'))
    a.update(addr_set(dict(a), d))
    return {'address': addr_out(a)}, 'نشانی ویرایش شد'

@api('/mobapp3/address/delete')
def address_delete(d, q):
    u = user(d)
    u['addresses'].remove(the_address(u, d.get('id')))
    return {}, 'نشانی حذف شد'

def add_item(u, deal_id, qty, gid):
    x, qty = the_deal(deal_id), num(qty, 1)
    need(visible(x) and not soldout(x), 'این پیشنهاد دیگر قابل خرید نیست')
    need(not x['kids'], 'یکی از گزینه‌های این پیشنهاد را انتخاب کنید')
    need(x['cat'] != 504, 'کد تخفیف را از صفحه خود پیشنهاد رایگان دریافت کنید')
    g, desc = group(x, num(gid))
    need(g or not x['groups'], 'ویژگی انتخاب‌شده برای این پیشنهاد معتبر نیست' if gid else 'ویژگی کالا (مثلا رنگ یا سایز) را انتخاب کنید')
    it = next((i for i in u['basket'] if i['deal'] == x['id'] and i['group'] == (g and g['gid'])), None)
    total = qty + (it['qty'] if it else 0)
    need(x['min'] <= total <= x['max'], f"تعداد باید بین {x['min']} و {x['max']} باشد")
    need(x['limit'] is None or x['sold'] + total <= x['limit'], 'موجودی این پیشنهاد کافی نیست')
    need(not g or g.get('qty', 10) >= total, 'موجودی این ویژگی کافی نیست')
    if not it:
        it = dict(id=next(IDS), deal=x['id'], group=g and g['gid'], desc=desc, qty=0)
        u['basket'].append(it)
    it['qty'] = total
    return next(i for i in basket_out(u)['basketItems'] if i['id'] == it['id'])

@api('/mobapp3/baskets/getBasket')
def basket_get(d, q): return basket_out(user(d))

@api('/mobapp3/baskets/addItemBasket')
def basket_add(d, q):
    b = d.get('basket_item') if isinstance(d.get('basket_item'), dict) else {}
    return add_item(user(d), b.get('deal_id'), b.get('quantity'), b.get('deal_property_group_id')), 'به سبد خرید افزوده شد'

@api('/mobapp3/baskets/bulkAdd')
def basket_bulk(d, q):
    u, errors = user(d), []
    for b in vals(d.get('basket_item')):
        try: add_item(u, b.get('deal_id'), b.get('quantity'), b.get('deal_property_group_id'))
        except (Fail, AttributeError) as e: errors.append(str(e))
    return {}, ' '.join(errors) or 'سبد خرید به‌روز شد'

def basket_item(u, i):
    it = next((it for it in u['basket'] if it['id'] == num(i)), None)
    need(it, 'این کالا در سبد خرید شما نیست')
    return it

@api('/mobapp3/baskets/changeItemQuantity')
def basket_qty(d, q):
    u = user(d)
    it, n = basket_item(u, d.get('basket_item_id')), num(d.get('quantity'))
    x = DEALS[it['deal']]
    need(n is not None and x['min'] <= n <= x['max'], f"تعداد باید بین {x['min']} و {x['max']} باشد")
    need(x['limit'] is None or x['sold'] + n <= x['limit'], 'موجودی این پیشنهاد کافی نیست')
    it['qty'] = n
    return {}, 'تعداد به‌روز شد'

@api('/mobapp3/baskets/deleteItemBasket')
def basket_delete(d, q):
    u = user(d)
    u['basket'].remove(basket_item(u, d.get('basket_item_id')))
    return {}, 'از سبد خرید حذف شد'

@api('/mobapp3/payment/gateways')
def gateways(d, q): return {'gateways': D['gateways']}

@api('/mobapp3/deals/giftCard')
def gift_card(d, q):
    u, code = user(d), d.get('code', '').upper()
    total = sum(unit(DEALS[i['deal']], i) * i['qty'] for i in u['basket'])
    amount = gift_value(u, code, total)
    return {'gift_card_id': list(S['gifts']).index(code) + 1, 'id': list(S['gifts']).index(code) + 1, 'amount': amount, 'code': code}

@api('/tehran/mobapp3/payments/beforePayment')
def before_payment(d, q):
    u, gw = user(d), d.get('gateway')
    need(any(g['alias'] == gw for g in D['gateways']), 'درگاه پرداخت نامعتبر است')
    if d.get('type') == 'wallet':
        need(num(d.get('amount'), 0) >= 10000, 'کمترین مبلغ شارژ ۱۰۰۰ تومان است')
        p = dict(kind='charge', amount=num(d['amount']))
    else:
        need(totals(u, d)['online'] > 0, 'موجودی کیف پول برای این خرید کافی است؛ پرداخت با کیف پول را انتخاب کنید')
        p = dict(kind='buy', args=dict(d))
    h = secrets.token_hex(16)
    S['pending'][h] = dict(p, user=u['id'], gateway=gw)
    return {'hash': h}

@api('/mobapp3/new_mobile_payments/buyWithWallet')
def buy_with_wallet(d, q):
    u = user(q)
    a = dict(q, use_wallet='1')
    need(totals(u, a)['online'] == 0, 'موجودی کیف پول شما برای این خرید کافی نیست')
    buy(u, a)
    return {}, 'خرید شما با موفقیت انجام شد'

@api('/mobapp3/payment/success')
def payment_success(d, q):
    u = user(d)
    need(u['last_paid'], 'خرید تازه‌ای پیدا نشد')
    ps = [p for p in u['purchases'] if p['basket'] == u['last_paid']]
    users = [dict(deal=dict(id=x['id'], name=x['name'], shortName=x['short'], startDate=ts(x['start']), endDate=ts(x['end'])),
                  user=user_out(u, d['token']), dealUserCoupons=p['coupons']) for p in ps for x in [DEALS[p['deal']]]]
    return dict(basketId=u['last_paid'], dealUsers=users, cash_back=False, cashBack=False, percentage=None, banners=D['banner'])

# ---------------------------------------------------------------- pages for the browser / web views
def html(title, body, code=200):
    doc = f'<!doctype html><html dir="rtl" lang="fa"><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>{escape(title)}</title></head><body><h1>{escape(title)}</h1>{body}</body></html>'
    return code, 'text/html; charset=utf-8', doc.encode(), {}

def pay_page(host, q):
    p = S['pending'].pop(q.get('hash', ''), None)
    kind = p['kind'] if p else 'charge' if host.startswith('payments.') else 'buy'
    ok = p and not q.get('cancel')
    if ok:
        u = S['users'][p['user']]
        try:
            if kind == 'charge': tx(u, 'charge', p['amount'], desc=p['gateway'])
            else: buy(u, p['args'])
        except Fail as e: ok = False; log('PAYMENT FAILED:', e)
    loc = f"obranor://{kind}-{'success' if ok else 'failure'}"
    return 302, 'text/html; charset=utf-8', f'<a href="{loc}">{loc}</a>'.encode(), {'Location': loc}

def coupon_page(q):
    u = user(q, False)
    p = u and next((p for p in u['purchases'] if p['id'] == num(q.get('code'))), None)
    if not p: return html('کوپن پیدا نشد', '', 404)
    x = DEALS[p['deal']]
    rows = ''.join(f"<li>کد عمومی {c['publicCode']} — کد یکتا {c['uniqueCode']}</li>" for c in p['coupons'])
    return html(x['name'], f"<p>{escape(COMP[x['company']]['name'])} — معتبر تا {ts(x['coupon_end'])}</p><p>{escape(p['desc'] or '')}</p><ul>{rows}</ul>")

def reset_page(method, q):
    uid = S['resets'].get(q.get('key', ''))
    if not uid: return html('پیوند نامعتبر است', '', 404)
    if method == 'POST':
        if len(q.get('password', '')) < 6: return html('رمز عبور باید دست‌کم ۶ نویسه باشد', '', 400)
        S['users'][uid]['password'] = q['password']
        del S['resets'][q['key']]
        return html('رمز عبور تغییر کرد', '<p>اکنون با رمز تازه وارد شوید.</p>')
    return html('رمز عبور تازه', f'<form method="post"><input type="hidden" name="key" value="{escape(q["key"])}"><input type="password" name="password"><button>ثبت</button></form>')

def png(path, w=96, h=64):  # one solid colour per path
    rgb = hashlib.md5(path.encode()).digest()[:3]
    chunk = lambda t, b: struct.pack('>I', len(b)) + t + b + struct.pack('>I', zlib.crc32(t + b))
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + chunk(b'IDAT', zlib.compress((b'\0' + rgb * w) * h)) + chunk(b'IEND', b'')

def jsonr(code, obj): return code, 'application/json; charset=utf-8', json.dumps(obj, ensure_ascii=False).encode(), {}

def route(method, host, path, q):
    if host.endswith('metrix.ir'):
        if path == '/config/sdk-config': return jsonr(200, {'config': D['metrix_config'], 'timestamp': int(now().timestamp() * 1000)})
        log(f'METRIX {method} {host}{path} accepted')
        return jsonr(200, {})
    rest = ''
    if path.startswith('/mobapp3/deals/getTorobMinPrice/'): path, rest = path.rsplit('/', 1)
    fn = API.get(path.rstrip('/'))
    if fn:
        d = q.get('data') if isinstance(q.get('data'), dict) else {}
        try:
            r = fn(d, dict(q, _rest=rest))
            r, msg = r if isinstance(r, tuple) else (r, '')
            return jsonr(200, {'status': True, 'message': msg, 'result': r})
        except Fail as e:
            return jsonr(200, {'status': False, 'message': str(e), 'result': None})
    if path.endswith('/mobile_payments/index'): return pay_page(host, q)
    if path == '/dealUsers/appViewCoupon': return coupon_page(q)
    if path == '/users/resetPassword': return reset_page(method, q)
    if path == '/health': return jsonr(200, {'status': True, 'message': 'stand-in is up', 'result': {'pid': os.getpid()}})
    if re.search(r'\.(png|jpe?g|gif|webp)$', path): return 200, 'image/png', png(path), {'Cache-Control': 'max-age=86400'}
    m = re.match(r'^/(?:[a-z]+/)?(?:page/)?([\w-]+)(?:/from_android:1)?/?$', path)
    if m and m.group(1) in D['pages']:
        title, text = D['pages'][m.group(1)]
        return html(title, f'<p>{escape(text)}</p>')
    log(f'UNKNOWN {method} {host}{path}')
    return jsonr(404, {'status': False, 'message': f'no such endpoint: {path}', 'result': None})

class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, *a): pass

    def do_GET(self):
        host = (self.headers.get('Host') or '').split(':')[0].lower()
        url = urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        pairs = parse_qsl(url.query, keep_blank_values=True)
        if 'json' not in (self.headers.get('Content-Type') or ''): pairs += parse_qsl(body.decode('utf-8', 'replace'), keep_blank_values=True)
        try:
            with LOCK: code, ctype, out, headers = route(self.command, host, url.path, nest(pairs))
        except Exception as e:  # a bug here must not look like a dead server
            log(f'ERROR {self.command} {host}{url.path}: {e!r}')
            code, ctype, out, headers = jsonr(500, {'status': False, 'message': 'خطای سرور', 'result': None})
        if not url.path.endswith('.png'): log(f'{self.command} {host}{url.path} -> {code}')
        self.send_response(code)
        for k, v in dict(headers, **{'Content-Type': ctype, 'Content-Length': str(len(out))}).items(): self.send_header(k, v)
        self.end_headers()
        self.wfile.write(out)

    do_POST = do_PUT = do_GET

class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, address): log(f'connection error from {address[0]}: {sys.exc_info()[1]!r}')

def serve(port, tls):
    srv = Server((os.environ.get('STUB_BIND', '127.0.0.1'), port), Handler)
    if tls:
        ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        ctx.load_cert_chain(os.path.join(HERE, 'cert.pem'), os.path.join(HERE, 'key.pem'))
        srv.socket = ctx.wrap_socket(srv.socket, server_side=True, do_handshake_on_connect=False)
    threading.Thread(target=srv.serve_forever, daemon=True).start()
    return port

if __name__ == '__main__':
    ports = serve(int(os.environ.get('STUB_HTTPS_PORT', 443)), True), serve(int(os.environ.get('STUB_HTTP_PORT', 80)), False)
    log(f'stand-in for the app servers listening: https {ports[0]}, http {ports[1]} (pid {os.getpid()})')
    threading.Event().wait()
